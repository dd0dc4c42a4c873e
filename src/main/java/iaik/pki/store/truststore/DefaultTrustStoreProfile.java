package iaik.pki.store.truststore;

/**
 * A {@link TrustStoreProfile} holding the values it was created with.
 */
public class DefaultTrustStoreProfile implements TrustStoreProfile {

  /** The id of the store. */
  protected String id_;

  /** The type of the store. */
  protected String type_;

  /** The location of the store. */
  protected String uri_;

  /**
   * Creates a new profile.
   *
   * @param id the id of the store
   * @param type the type of the store
   * @param uri the location of the store, may be null
   */
  public DefaultTrustStoreProfile(String id, String type, String uri) {
    id_ = id;
    type_ = type;
    uri_ = uri;
  }

  public String getId() {
    return id_;
  }

  public String getType() {
    return type_;
  }

  public String getURI() {
    return uri_;
  }
}
