package iaik.pki.store.certstore.db;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * The parameters of a database certificate store ("db" or "db2").
 */
public interface DBCertStoreParameters extends CertStoreParameters {

  /**
   * Returns the JDBC URL of the database, with user and password if the database needs them.
   *
   * @return the JDBC URL
   */
  String getJDBCUrl();
}
