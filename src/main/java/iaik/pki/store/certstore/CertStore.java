package iaik.pki.store.certstore;

import iaik.logging.TransactionId;
import iaik.pki.store.observer.Observable;
import iaik.x509.X509Certificate;

/**
 * Represents a store for X509Certificates. Additional methods are included to
 * facilitate communication with stores.
 */
public interface CertStore extends Observable {

  /**
   * Removes a list of X509Certificate objects.
   * 
   * @param certs The certificates to remove from the underlying store.
   * @param transactionId a unique identifier for maintaining state.
   * @return List of not removed certificates.
   * @throws CertStoreException if the certificates cannot be removed
   */
  X509Certificate[] removeCertificate(X509Certificate[] certs, TransactionId transactionId)
      throws CertStoreException;

  /**
   * Retrieves the certificates that match the
   * criteria described in <code>selector</code>.
   * <p>
   * 
   * @param selector The filter for the certificate retrieval. It holds
   *          information describing the certificate properties that should
   *          match. If no criteria should be applied to the search, the
   *          <code>selector</code> may be <code>null</code>. Implementations
   *          of this interface might choose to create a default selector in
   *          this case.
   * @param transactionId a unique identifier for maintaining state.
   * @return The certificates matching the selector. The
   *         result will be empty in case no <code>X509Certificates</code>
   *         are to be found.
   * @exception CertStoreException If some error occurs during lookup.
   * 
   * @see CertSelector
   */
  X509Certificate[] getCertificates(CertSelector selector, TransactionId transactionId)
      throws CertStoreException;

  /**
   * Returns the <code>CertStoreParameters</code> that have been used for
   * initialising this component.
   * 
   * @param transactionId a unique identifier for maintaining state.
   * @return The parameters
   */
  CertStoreParameters getParameters(TransactionId transactionId);

  /**
   * Returns flag indicating whether this CertStore is read only or not.
   * 
   * @param transactionId a unique identifier for maintaining state.
   * @return <code>true</code> if it is read only, <code>false</code>
   *         otherwise.
   */
  boolean isReadOnly(TransactionId transactionId);

  /**
   * Get an unigue identifier of this certstore. This method is somewhat
   * conceptually inconsistent as we have already a get*() method for getting
   * <code>CertStoreParameters</code> but makes things easy during calculating
   * certificate paths. Note: <code>CertStoreParameters</code> might get lost.
   * 
   * @param transactionId a unique identifier for maintaining state.
   * @return The unique id of this CertStore.
   */
  String getUniqueID(TransactionId transactionId);

  /**
   * Stores a certificate into the underlying storage.
   * 
   * @param cert certificate to store.
   * @param transactionId a unique identifier for maintaining state.
   * @throws CertStoreException if the certificate cannot be stored
   */
  void storeCertificate(X509Certificate cert, TransactionId transactionId)
      throws CertStoreException;

}
