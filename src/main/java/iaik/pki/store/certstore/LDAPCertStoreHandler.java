package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.ldap.LDAPCertStore;
import iaik.pki.store.certstore.ldap.LDAPCertStoreParameters;

/**
 * A class for handling CertstoreHandler instances for ldap directories.
 * <p>
 * If {@link #getCertStore(CertStoreParameters, TransactionId)} is called and there is no
 * cached object, a new object is created and returned.
 */
public class LDAPCertStoreHandler extends AbstractCachedCertStoreHandler {

  /**
   * Creates new LDAPCertStore with the specified parameters.
   * <p>
   * @param params The CertStoreParamaters to be used for creating the certstore
   * @param transactionId a unique identifier for maintaining state.
   * @return A new LDAP CertStore with the given parameters
   * @exception CertStoreException if the certstore cannot be created
   */
  protected CertStore createNewCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException {
    // The transaction id is not passed on, so the store is built from the parameters alone. Other
    // parameter classes fail this cast.
    return new LDAPCertStore((LDAPCertStoreParameters) params);
  }

  /** 
   * {@inheritDoc}
   * 
   * @return ldap
   */
  public String getSupportedCertStoreType() {
    // This is the registry key in CertStoreFactory and the type the base class requires in the
    // parameters.
    return "ldap";
  }
}
