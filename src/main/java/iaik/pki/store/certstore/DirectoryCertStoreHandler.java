package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.directory.DebugDirectoryCertStore;
import iaik.pki.store.certstore.directory.DirectoryCertStoreParameters;

/**
 * A class for handling CertstoreHandler instances for directories.
 * <p>
 * If {@link #getCertStore(CertStoreParameters, TransactionId)} is called and there is no
 * cached object, a new object is created and returned.
 */
public class DirectoryCertStoreHandler extends AbstractCachedCertStoreHandler {

  /**
   * Creates new DirectoryCertStore with the specified parameters.
   * @param params The CertStoreParamaters to be used for creating the certstore
   * @param transactionId a unique identifier for maintaining state.
   * @return A new Directory CertStore with the given parameters
   * @exception CertStoreException
   */
  protected CertStore createNewCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException {

    // Every "directory" store is built as DebugDirectoryCertStore. Parameters not of class
    // DirectoryCertStoreParameters fail this cast with ClassCastException.
    return new DebugDirectoryCertStore((DirectoryCertStoreParameters) params, transactionId);
  }

  /** 
   * {@inheritDoc}
   * 
   * @return directory 
   */
  public String getSupportedCertStoreType() {
    // This is the key under which CertStoreFactory registers this handler and the type the base
    // class requires in the parameters.
    return "directory";
  }
}
