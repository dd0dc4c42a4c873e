package iaik.pki.store.certstore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;

import java.util.Collection;
import java.util.Hashtable;

/**
 * Basic Factory class for creating and handling the different CertStores. The
 * access should be provided as singleton. Configuration occurs by using
 * implementations of the CertStoreHandler interface to directly call constructor
 * of the store implementation.<br>
 * <br>
 * CertStoreParameters are used as initializer class,
 * CertStoreHandler as registration interface to CertStoreFactory and CertStore
 * as output class.
 */
public class CertStoreFactory {

  /** holds a reference to the logging-facility. */
  protected static Log log_ = LogFactory.getLog("pki");

  /**Map for handling multiple CertStoreHandlers */
  protected Hashtable handlers_ = new Hashtable();

  /**Singleton instance for the class, used to get the unique instance */
  private static volatile CertStoreFactory instance_ = null;

  /**
   * Constructor for singleton pattern. Concrete CertStoreHandlers are
   * registered here.
   *
   */
  protected CertStoreFactory() {
    // Each of these handlers caches the stores it creates, so those stores live as long as this
    // factory instance. If two handlers reported the same type, the later one would replace the
    // earlier.
    this.addCertStoreHandler(new DBCertStoreHandler());
    this.addCertStoreHandler(new DirectoryCertStoreHandler());
    this.addCertStoreHandler(new LDAPCertStoreHandler());
    this.addCertStoreHandler(new MemoryCertStoreHandler());
    this.addCertStoreHandler(new DB2CertStoreHandler());
  }

  /**
   * Sets a new <code>CertStoreFactory</code>. Set a new
   * <code>CertStoreFactory</code> must not be <code>null</code>.
   * 
   * @param factory The new CertStoreFactory.
   */
  public synchronized void setCertStoreFactory(CertStoreFactory factory) {
    // This replaces the shared instance returned through getInstance. Stores cached by the old
    // factory's handlers can no longer be reached that way.
    if (factory == null) { throw new NullPointerException("factory must not be set to null"); }

    instance_ = factory;
  }

  /**
   * Returns the CertStore with class properties defined in the
   * <code>CertStoreParameters</code>. This is the usual way to access
   * certstores.
   * 
   * @param params The <code>CertStoreParameters</code> to be used for
   *          creating the CertStore. Make sure you use unique ids.
   * @param transactionId a unique identifier for maintaining state.
   * @return The store instance using the required class.
   * @exception CertStoreException
   * @see iaik.pki.store.certstore.CertStoreParameters
   */
  public static CertStore getInstance(CertStoreParameters params, TransactionId transactionId)
      throws CertStoreException {
    if (params == null) { throw new NullPointerException("Argument \"params\" must not be null."); }

    // The factory is built lazily. The second check inside the class lock stops a thread that
    // waited for it from creating another factory.
    if (instance_ == null) {
      synchronized (CertStoreFactory.class) {
        if (instance_ == null) {
          instance_ = new CertStoreFactory();
        }
      }
    }

    // getCertStore is synchronized on the instance, so lookup and creation of stores happen one at
    // a time per factory. That covers the handlers' caches too.
    return instance_.getCertStore(params, transactionId);
  }

  /**
   * Return a concrete representation of the CertStore that is constructed out
   * of the given <code>CertStoreParameters</code> by the handler registered
   * for their type.
   *
   * @param params Properties describing the CertStore that should be returned.
   * @param transactionId a unique identifier for maintaining state.
   * @return The requested CertStore.
   * @exception CertStoreException if the type is not supported
   * 
   * @see iaik.pki.store.certstore.CertStoreParameters
   */
  protected synchronized CertStore getCertStore(CertStoreParameters params, TransactionId transactionId)
      throws CertStoreException {
    if (params == null) {
      throw new NullPointerException("certstore parameters must not be null");
    }
    // Dispatch uses the exact type string, and only registered types are served. Any other type
    // fails with the ":1" code.
    if (handlers_.containsKey(params.getType())) {
      CertStoreHandler handler = (CertStoreHandler) handlers_.get(params.getType());
      return handler.getCertStore(params, transactionId);
    }
    throw new CertStoreException("CertStoreType not supported " + params.getType(),
                                 null,
                                 super.getClass().getName() + ":1");
  }

  /**
   * Sets the provided CertStoreHandler <code>handler</code> as handler for
   * the CertStore with the output parameters specified.
   * @param handler The CertStoreHandler
   * 
   * @exception NullPointerException if <code>handler</code> is null.
   */
  public synchronized void addCertStoreHandler(CertStoreHandler handler) {
    if (handler == null) { throw new NullPointerException(
        "Cannot register null as cert store handler"); }

    // The handler's own type is the key; a later handler with the same type replaces the earlier
    // one.
    this.handlers_.put(handler.getSupportedCertStoreType(), handler);
  }

  /**
   * Removes the <code>CertStoreHandler</code> <code>handler</code> from the
   * available certstore handlers.
   *
   * @param handler <code>CertStoreHandler</code> instance to be removed. The
   *          types of the supported CertStore must only match exactly.
   * 
   * @exception NullPointerException if <code>handler</code> is null.
   */
  public synchronized void removeTrusStoreHandler(CertStoreHandler handler) {
    if (handler == null) { throw new NullPointerException(
        "Cannot remove null from cert store handler list"); }

    // Removal goes by type, so any handler reporting the same type removes the one registered for
    // it.
    this.handlers_.remove(handler.getSupportedCertStoreType());
  }

  /**
   * returns a Collection of registered CertStoreHandlers.
   *
   * @return Registered CertStoreHandlers.
   * 
   * @see iaik.pki.store.certstore.CertStoreHandler
   */
  public Collection getRegisteredHanders() {
    // This is a live view backed by the map, not a copy. Later add and remove calls show through
    // it.
    return this.handlers_.values();
  }

}
