package iaik.pki.store.certstore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;

import java.util.Hashtable;

/**
 * Abstract base class for implementations of CertStoreHandlers, caching 
 * existing CertStores.
 * <p>
 * If {@link #getCertStore(CertStoreParameters, TransactionId)} is called, it is checked if we 
 * already have a certstore object with the specified id. If this is the case, 
 * it is checked if the type of this certstore is the same as the type of the 
 * certstore we are requested to return. If yes, the object is returned, if not 
 * an exception is thrown. If there is no such certstore yet, a new one is
 * created using the specified parameters.
 */
public abstract class AbstractCachedCertStoreHandler implements CertStoreHandler {

  /** Reference to logging facility for handling log output */
  protected static Log log_ = LogFactory.getLog("pki");

  /** Hashmap for maintaining references to already existing certstores */
  protected Hashtable existingCertStores_ = new Hashtable();

  /**
   * Tries to find the CertStore defined by the given parameters. CertStores
   * once created are cached in this handler, so make sure you use
   * unique ids.
   * 
   * {@inheritDoc}
   */
  public CertStore getCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException {
    if (params == null) {
      throw new NullPointerException("CertStoreParameters must not be null");
    }
    // The type must match this handler's own type before the cache is consulted. Otherwise a
    // handler could create or return a store of a type it does not serve.
    if (params.getType().equals(this.getSupportedCertStoreType()) == false) {
      throw new CertStoreException("Cannot deal with this cert store type",
          null,
          super.getClass().getName() + ":0");
    }

    
    // The cache is keyed by id alone. The first store created for an id is reused for every later
    // request with that id, even if other parameters differ.
    CertStore cs = (CertStore) existingCertStores_.get(params.getId());
    if (cs != null) {
      // The check uses the cached store's own parameters, not the requested ones. So two stores of
      // different types can never share one id here.
      if (cs.getParameters(transactionId).getType().equals(params.getType())) {
        return cs;
      }
      throw new CertStoreException("Found certstore with same id but different type",
                                   null,
                                   super.getClass().getName() + ":1");
    }
    // The store is cached only after it was created. If createNewCertStore throws, nothing is
    // stored and the next call tries again.
    cs = createNewCertStore(params, transactionId);
    existingCertStores_.put(params.getId(), cs);
    return cs;
  }

  /**
   * Creates new CertStore with the specified parameters.
   * 
   * @param params The CertStoreParameters to be used to construct the store
   * @param transactionId a unique identifier for maintaining state.
   * 
   * @return The cert store
   * 
   * @exception CertStoreException if we cannot create a valid CertStore with
   *                                 the given parameters
   */
  protected abstract CertStore createNewCertStore(CertStoreParameters params, TransactionId transactionId) throws CertStoreException;
}
