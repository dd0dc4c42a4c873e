package iaik.pki.store.certstore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.observer.NotificationData;
import iaik.pki.store.observer.Observer;
import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class that implements some generic default methods and additional abstract
 * methods. All CertStore implementations should extend from this class.
 */
public abstract class AbstractCertStore implements CertStore {

  /** Reference to logging facility for handling log output */
  protected static Log log_ = LogFactory.getLog("pki");

  /** A set of registered observers */
  protected Set observers_ = new HashSet();

  /**
   * Returns all <code>X509Certificate</code>s of the <code>CertStore</code>
   * that match the criteria specified by <code>selector</code>.
   * 
   * @param selector The <code>CertSelector</code> specifying the matching criteria
   * @param transactionId a unique identifier for maintaining state.
   * 
   * @return Array containing all matching certificates
   * 
   * @see iaik.pki.store.certstore.CertSelector
   */
  public abstract X509Certificate[] getCertificates(CertSelector selector, iaik.logging.TransactionId transactionId) throws CertStoreException;

  /**
   * Returns the <code>CertStoreParameters</code> that have been used for
   * initialising this component. 
   * 
   * @param transactionId a unique identifier for maintaining state.
   * @return The parameters
   */
  public abstract CertStoreParameters getParameters(TransactionId transactionId);

  /**
   * Returns flag indicating whether this <code>CertStore</code> is read
   * only or not.
   * 
   * @param transactionId a unique identifier for maintaining state.
   * @return <code>true</code> if it is read only, <code>false</code>
   *         otherwise.
   */
  public abstract boolean isReadOnly(TransactionId transactionId);
  
  /**
   * Returns the IDs of this certstore, if it has one.
   * @param transactionId a unique identifier for maintaining state.
   * @return The id of this cert store.
   */
  public abstract String getUniqueID(TransactionId transactionId);

  /**
   * Stores a certificate in the certstore.
   * 
   * @param cert certificate to be stored.
   * @param transactionId a unique identifier for maintaining state.
   * @throws CertStoreException if the certificate cannot be stored
   */
  public abstract void storeCertificate(X509Certificate cert, TransactionId transactionId) throws CertStoreException;

  /**
   * register Observer
   * 
   * {@inheritDoc}
   */
  public void addObserver(Observer observer) {
    // Nulls are refused here, so notify can call every registered observer without checking for
    // null.
    if (observer == null) {
      throw new NullPointerException("Can't register null as observer");
    }

    // This is a set, so an observer equal to one already registered is not added again. It is then
    // notified once per event, not twice.
    observers_.add(observer);
  }

  /**
   * Unregister Observer
   * 
   * {@inheritDoc}
   */
  public boolean removeObserver(Observer observer) {
    if (observer == null) {
      throw new NullPointerException("Can't remove null from observer list");
    }

    // Returns false if the observer was not registered; nothing else changes.
    return observers_.remove(observer);
  }

  /**
   * Notifies all registered Observers.
   * note:<code>NotificationData<code> represents the change being made to the
   * observable. Thus the observer has a chance to research the state and decide
   * how to react. also note that the <code>notify()</code> method has to decide
   * whether the observer is inetersted in either the event or in the caller.
   * 
   * @see #removeCertificate(X509Certificate[], TransactionId)
   * @see #removeCertificate(X509Certificate, TransactionId)
   * 
   * {@inheritDoc}
   */
  public void notify(NotificationData data) {
    Observer observer = null;

    // HashSet gives no fixed order, so observers must not rely on being called in any order. An
    // observer must not add or remove observers from inside its notify call, because the fail-fast
    // iterator would then throw. An exception from one observer stops the loop, and the remaining
    // observers are not told.
    Iterator iter = this.observers_.iterator();
    while (iter.hasNext()) {
      observer = (Observer) iter.next();
      observer.notify(data);
    }
  }

  /**
   * Forces the certstore component to remove a <code>X509Certificate</code>.
   * All notifications will take place in a separate method. Also subclasses of
   * this class have to deal with memorysynchronization and other although not
   * certstorespecific tasks that may be required before the
   * <code>X509Certificate</code> may actually be removed.
   * 
   * @param cert The certificate to be removed
   * @param transactionId a unique identifier for maintaining state.
   * @return <code>true</code> if operation successful, <code>false</code> otherwise.
   * @throws CertStoreException if certificate cannot be removed for some reason
   */
  protected abstract boolean removeCertificate(X509Certificate cert, TransactionId transactionId) throws CertStoreException;

  /**
   * Notifies all registered <code>Observer</code>s that the specified
   * certificates have been deleted from this CertStore.
   * 
   * @param certs The certificates that have been deleted
   */
  protected void notify(X509Certificate[] certs) {

    // An empty array sends no event, so observers only hear about actual removals.
    if (certs.length > 0) {
      CertificateRemovedEvent cre = new CertificateRemovedEventImpl(certs);
      this.notify(cre);
    }
  }

  /**
   * Removes the given X509Certificates from the CertStore and notifies the
   * registered observers about the certificates actually removed. For removing
   * a single certificate use the overloaded method.
   * 
   * @return notRemovedCerts The certificates which could not be removed.
   * @throws NullPointerException if <code>certs</code> is <code>null</code>
   * @see #removeCertificate(X509Certificate, TransactionId)
   * 
   * {@inheritDoc}
   */
  public X509Certificate[] removeCertificate(X509Certificate[] certs, TransactionId transactionId) {
    if (certs == null) {
      throw new NullPointerException("Can't remove null from certstore");
    }

    Vector removedCertList = new Vector();
    Vector notRemovedCertList = new Vector();

    // An empty input removes nothing, sends no event and returns an empty array.
    for (int i = 0; i < certs.length; i++) {
      X509Certificate cert = certs[i];
      // A CertStoreException for one certificate is treated like a false result, so the rest are
      // still tried. Other runtime exceptions end the loop before any observer is notified.
      try {
        if (removeCertificate(cert, transactionId)) {
          log_.debug(transactionId, "Certificate successfully removed. ", null);
          removedCertList.add(cert);
        }
        else {
          log_.warn(transactionId, "Certificate could not be removed.", null);
          notRemovedCertList.add(cert);
        }
      }
      catch (CertStoreException cse) {
        log_.warn(transactionId, "Certificate could not be removed: " + cse.getMessage(), null);
        notRemovedCertList.add(cert);
      }
    }

    X509Certificate[] removedCerts = this.convertToCertArray(removedCertList);
    X509Certificate[] notRemovedCerts = this.convertToCertArray(notRemovedCertList);

    // Observers get one event per call, sent after all removals and listing only what was removed.
    // Example: three certificates with two removed gives an event with two and a returned array of
    // one.
    this.notify(removedCerts);
    return notRemovedCerts;
  }

  /**
   * Converts a <code>java.util.List</code> of <code>X509Certificate</code>
   * to an <code>X509Certificate[]</code>
   * 
   * @param certList The <code>java.util.List</code> to be corverted.
   * @return The converted <code>X509Certificate[]</code>
   */
  private X509Certificate[] convertToCertArray(List certList) {

    // The list is local and no longer changes, so its size gives the exact array length.
    int numOfCerts = certList.size();
    X509Certificate[] certs = new X509Certificate[numOfCerts];
    int i = 0;
    Iterator it = certList.iterator();
    while (it.hasNext()) {
      certs[i++] = (X509Certificate) it.next();
    }
    return certs;
  }

}
