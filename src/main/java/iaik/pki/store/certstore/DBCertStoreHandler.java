package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.db.DBCertStore;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.certstore.db.MySQLDBCertStore;
import iaik.pki.store.certstore.db.PostgreSQLDBCertStore;
import iaik.pki.utils.DBTypeParser;

/**
 * A class for handling CertstoreHandler instances for databases.
 * <p>
 * If {@link #getCertStore(CertStoreParameters, TransactionId)} is called and there is no
 * cached object, a new object is created and returned.
 * <p>
 * Database specific implementations exist for the types listed in
 * {@link #IMPLEMENTED_DB_TYPES}.
 */
public class DBCertStoreHandler extends AbstractCachedCertStoreHandler {

  /**
   * These are the DB specific databases that are implemented so far.
   */
  public static final String[] IMPLEMENTED_DB_TYPES = {"MYSQL", "POSTGRESQL"};

  /**
   * Creates new DBCertStore with the specified parameters. If the database type
   * is recognized a Database specific implementation for the cert store is
   * chosen. If the database type is not supported a general implementation is
   * used.
   * @param params The CertStoreParamaters to be used for creating the certstore
   * @param transactionId a unique identifier for maintaining state.
   * @return A new DB CertStore with the given parameters
   * @exception CertStoreException
   */
  protected CertStore createNewCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException {

    DBCertStoreParameters dbParams = (DBCertStoreParameters) params;

    // The store class is chosen from the JDBC URL, not from the store type. The match ignores
    // case, so "mysql" and "MYSQL" both pick the MySQL store.
    String dbType = DBTypeParser.parseJDBCUrl(dbParams.getJDBCUrl());

    // Indexes 0 and 1 of IMPLEMENTED_DB_TYPES decide which class is built. Reordering that array
    // swaps the MySQL and PostgreSQL stores.
    if (dbType.equalsIgnoreCase(IMPLEMENTED_DB_TYPES[0])) {
      this.log_.info(transactionId, "Found mysql database url", null);
      return new MySQLDBCertStore(dbParams, transactionId);
    }
    else if (dbType.equalsIgnoreCase(IMPLEMENTED_DB_TYPES[1])) {
      this.log_.info(transactionId, "Found postgresql database url", null);
      return new PostgreSQLDBCertStore(dbParams, transactionId);
    }
    else {
      // Every other database gets the generic DBCertStore. The log tells the operator that the
      // required tables must already exist.
      this.log_.warn(transactionId, "Unsupported database type: " + dbType +
                                             " make sure the required tables already exist", null);
      return new DBCertStore(dbParams, transactionId);
    }
  }

  /** 
   * {@inheritDoc}
   * 
   * @return db
   */
  public String getSupportedCertStoreType() {
    return "db";
  }
}
