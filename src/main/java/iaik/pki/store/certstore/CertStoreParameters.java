package iaik.pki.store.certstore;

/**
 * The parameters a certificate store is created from. The type names the
 * {@link CertStoreHandler} that builds the store; the id names the store, so handlers can
 * cache the stores they made.
 */
public interface CertStoreParameters {

  /**
   * Returns the unique id of the store.
   *
   * @return the id
   */
  String getId();

  /**
   * Returns the type of the store, e.g. "memory", "directory", "ldap", "db" or "db2".
   *
   * @return the type
   */
  String getType();

  /**
   * Returns whether the store may only be read.
   *
   * @return <code>true</code> if the store is read only
   */
  boolean isReadOnly();
}
