package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * Certificate store parameters that consist of the id, the read-only flag and the type only (for
 * example of a "memory" store).
 */
public class GenericCertStoreParameters implements CertStoreParameters {

  /**
   * The id of the store.
   */
  protected String id_;

  /**
   * Whether the store is read only.
   */
  protected boolean readOnly_;

  /**
   * The type of the store.
   */
  protected String type_;

  /**
   * Creates new parameters.
   *
   * @param id the id of the store
   * @param readOnly whether the store is read only
   * @param type the type of the store
   */
  public GenericCertStoreParameters(String id, boolean readOnly, String type) {
    id_ = id;
    readOnly_ = readOnly;
    type_ = type;
  }

  public String getId() {
    return id_;
  }

  public boolean isReadOnly() {
    return readOnly_;
  }

  public String getType() {
    return type_;
  }
}
