package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.memory.MemoryCertStore;

/**
 * A class for handling CertstoreHandler instances for memory cert stores.
 * <p>
 * If {@link #getCertStore(CertStoreParameters, TransactionId)} is called and there is no
 * cached object, a new object is created and returned.
 */
public class MemoryCertStoreHandler extends AbstractCachedCertStoreHandler {

  /**
   * Creates new MemoryCertStore with the specified parameters.
   * @param params The CertStoreParamaters to be used for creating the certstore
   * @param transactionId a unique identifier for maintaining state.
   * @return A new memory CertStore with the given parameters
   * @exception CertStoreException if the parameters do not suit a memory store
   */
  protected CertStore createNewCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException {
    return new MemoryCertStore(params, transactionId);
  }

  /**
   * {@inheritDoc}
   *
   * @return memory
   */
  public String getSupportedCertStoreType() {
    return "memory";
  }
}
