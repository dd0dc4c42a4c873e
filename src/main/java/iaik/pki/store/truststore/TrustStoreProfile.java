package iaik.pki.store.truststore;

/**
 * Describes a trust store: its id, its type ("memory", "directory" or "db2") and its location.
 */
public interface TrustStoreProfile {

  /**
   * Returns the id of the trust store. A "db2" store needs an integer here.
   *
   * @return the id
   */
  String getId();

  /**
   * Returns the type of the trust store.
   *
   * @return the type
   */
  String getType();

  /**
   * Returns the location of the store: a directory for "directory", a JDBC URL for "db2", null
   * for "memory".
   *
   * @return the location
   */
  String getURI();
}
