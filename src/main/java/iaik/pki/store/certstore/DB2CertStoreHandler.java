package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.pki.store.db2.DB2CertStore;

/**
 * A class for handling CertstoreHandler instances for the DB2 database.
 * <p>
 * If {@link #getCertStore(CertStoreParameters, TransactionId)} is called and there is no
 * cached object, a new object is created and returned.
 */
public class DB2CertStoreHandler extends AbstractCachedCertStoreHandler {
	/**
	 * Creates new DB2CertStore with the specified parameters.
	 * @param params The CertStoreParamaters to be used for creating the certstore
   * @param transactionId a unique identifier for maintaining state.
	 * @return A new DB CertStore with the given parameters
	 * @exception CertStoreException
	 */
  protected CertStore createNewCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException {
  	
  	// The base class only checked the type string. Parameters of type "db2" must also be
  	// DBCertStoreParameters, or this cast throws ClassCastException.
  	DBCertStoreParameters dbParams = (DBCertStoreParameters) params;
  	
		return new DB2CertStore(dbParams, transactionId);
	}
  
  /** 
   * {@inheritDoc}
   * 
   * @return db2
   */
  public String getSupportedCertStoreType() {
    // This string is both the factory's registry key and the value the base class compares against
    // params.getType().
    return "db2";
  }
}
