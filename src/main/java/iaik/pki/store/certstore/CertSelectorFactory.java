package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.pki.store.certstore.directory.DirectoryCertSelectorHandler;
import iaik.pki.store.certstore.ldap.LDAPCertSelectorHandler;
import iaik.x509.X509Certificate;

import java.util.Hashtable;

/**
 * Factory class to get certificate selectors to be able to select certificates
 * from certificate stores or certificate path stores.
 */
public class CertSelectorFactory {

  /** Holds the singleton instance for this class. */
  private static volatile CertSelectorFactory instance_ = null;

  /**
   * Map for handling multiple CertSelectorFactories. Each handler handles one
   * certSelector type.
   */
  protected Hashtable certSelectorHandlers_ = new Hashtable();

  /**
   * Default handler for unknown stores. Could be used for fallback behavior, if
   * the type is unparseable.
   */
  protected CertSelectorHandler defaultHandler_ = new SimpleCertSelectorHandler();

  /**
   * Sets the provided CertStoreHandler <code>handler</code> as handler for
   * the <code>CertSelectors</code> with the type specified.
   * 
   * @param handler The CertSelectorFactory to add
   * @exception NullPointerException if <code>handler</code> <code>null</code>.
   */
  public synchronized void addCertSelectorHandler(CertSelectorHandler handler) {
    // Handlers are keyed by getSupportedType(). Hashtable rejects a null key, so a handler
    // reporting a null type also fails with NullPointerException.
    if (handler == null) { throw new NullPointerException(
        "Argument \"handler\" AND \"type\" must not be null."); }

    // Each type has one handler; registering another handler for the same type replaces the
    // earlier one.
    this.certSelectorHandlers_.put(handler.getSupportedType(), handler);
  }

  /**
   * Removes the <code>CertStoreHandler</code> <code>handler</code> from the
   * available certstore handlers. The handler is removed by its supported
   * type.
   * 
   * @param handler <code>CertStoreHandler</code> instance to be removed. The
   *          types of the supported CertStore must only match exactly.
   * 
   * @exception <code>NullPointerException</code> if <code>handler</code> is
   *              <code>null</code>.
   */
  public synchronized void removeCertSelectorHandler(CertSelectorHandler handler) {
    if (handler == null) { throw new NullPointerException("Cannot remove handler that is null."); }

    // Removal goes by type. Any handler reporting the same type removes whichever handler is
    // registered for it, even a different instance.
    this.certSelectorHandlers_.remove(handler.getSupportedType());
  }

  /**
   * Constructor for singleton use pattern.
   */
  protected CertSelectorFactory() {
    // These are registered in this order, so if two report the same type the later one wins.
    this.addCertSelectorHandler(new SimpleCertSelectorHandler());
    this.addCertSelectorHandler(new LDAPCertSelectorHandler());
    this.addCertSelectorHandler(new DirectoryCertSelectorHandler());
  }

  /**
   * Returns the extended version of the CertSelector suitable for looking up
   * certificates by subject field. This CertSelectors will not only return
   * EndEntity certificates but CACertificates as well.
   * 
   * @param name The name of the subject to be looked up.
   * @param type The type of the <code>CertSelector</code>.
   * @return CertSelector suitable to for looking up certificates by subject
   *         field.
   * @exception CertStoreException
   * @exception <code>NullPointerException</code> if <code>name</code> is
   *              <code>null</code>.
   */
  public static CertSelector createCACertSelector(Name name, String type) throws CertStoreException {

    if (name == null) { throw new NullPointerException("Argument \"name\" must not be null."); }

    // The factory is built lazily on first use. The second check inside the class lock stops a
    // thread that waited for the lock from building another instance.
    if (instance_ == null) {
      synchronized (CertSelectorFactory.class) {
        if (instance_ == null) {
          instance_ = new CertSelectorFactory();
        }
      }
    }

    // Every static entry point goes through the one shared instance, so handlers registered on it
    // apply to all callers.
    return instance_.getCACertSelector(name, type);
  }

  /**
   * Returns a <code>CertSelectors</code> of the specified type. The indicated
   * <code>CertSelector</code> may be used to search for EndEntity
   * certificates based on different properties of the specified input
   * certificate like e.g. the subject name.
   * 
   * @param cert The certificate being the base of the <code>CertSelector</code>
   *          to be used to lookup certificates.
   * @param type The type of the <code>CertSelector</code>.
   * @return The <code>CertSelector</code> of the specified type based on
   *         <code>cert</code>.
   * @exception CertStoreException
   * @exception NullPointerException if <code>cert</code> is <code>null</code>.
   */
  public static CertSelector createCertSelector(X509Certificate cert, String type)
      throws CertStoreException {
    if (cert == null) { throw new NullPointerException("Argument \"cert\" must not be null."); }

    if (instance_ == null) {
      synchronized (CertSelectorFactory.class) {
        if (instance_ == null) {
          instance_ = new CertSelectorFactory();
        }
      }
    }

    return instance_.getCertSelector(cert, type);
  }

  /**
   * Returns the extended version of the CertSelector suitable for looking up
   * certificates by subject field. This CertSelectors will not only return
   * EndEntity certificates but CACertificates as well. If no handler is
   * registered for <code>type</code>, the default handler is used.
   * 
   * @param name The name of the subject to be looked up.
   * @param type The type of the <code>CertSelector</code>.
   * @return CertSelector suitable to for looking up certificates by subject
   *         field.
   * @exception CertStoreException if the selector cannot be created
   */
  protected CertSelector getCACertSelector(Name name, String type) throws CertStoreException {

    CertSelectorHandler handler = null;

    // A null type and an unknown type both fall back to the handler registered under "DEFAULT".
    // That key must stay registered, because the result is used below without a null check.
    if (type == null) {
      handler = (CertSelectorHandler) this.certSelectorHandlers_.get("DEFAULT");
    }
    else {
      handler = (CertSelectorHandler) this.certSelectorHandlers_.get(type);
      if (handler == null) {
        handler = (CertSelectorHandler) this.certSelectorHandlers_.get("DEFAULT");
      }
    }
    return handler.getCertSelector(name, true);
  }

  /**
   * Returns a CertSelectors of the specified type. The indicated CertSelector
   * may be used to search for EndEntity certificates based on different
   * properties of the specified input certificate like e.g. the subject field.
   * 
   * @param cert The certificate being the base of the CertSelector to be used
   *          to lookup certificates.
   * @param type The type of the <code>CertSelector</code>.
   * @return The CertSelector of the specified type based on the input
   *         certificate <code>cert</code>.
   * @exception CertStoreException if the selector cannot be created
   */
  protected CertSelector getCertSelector(X509Certificate cert, String type)
      throws CertStoreException {

    CertSelectorHandler handler = null;

    // The same fallback to "DEFAULT" applies here as in getCACertSelector.
    if (type == null) {
      handler = (CertSelectorHandler) this.certSelectorHandlers_.get("DEFAULT");
    }
    else {
      handler = (CertSelectorHandler) this.certSelectorHandlers_.get(type);
      if (handler == null) { // default
        handler = (CertSelectorHandler) this.certSelectorHandlers_.get("DEFAULT");
      }
    }
    return handler.getCertSelector(cert);
  }
}
