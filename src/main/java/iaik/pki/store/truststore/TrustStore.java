package iaik.pki.store.truststore;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * A store of trusted certificates: the trust anchors path construction ends at.
 */
public interface TrustStore {

  /**
   * Tells whether the certificate is trusted.
   *
   * @param cert the certificate
   * @param tid the TransactionId for logging.
   * @return <code>true</code> if it is in this store
   */
  boolean isCertificateTrusted(X509Certificate cert, TransactionId tid);

  /**
   * Returns all trusted certificates.
   *
   * @param tid the TransactionId for logging.
   * @return a Set of X509Certificates
   * @throws TrustStoreException if the store cannot be read
   */
  Set getTrustedCertificates(TransactionId tid) throws TrustStoreException;

  /**
   * Adds a trusted certificate.
   *
   * @param cert the certificate
   * @param tid the TransactionId for logging.
   * @return <code>true</code> if it was added
   * @throws TrustStoreException if the store cannot be written
   */
  boolean addCertificate(X509Certificate cert, TransactionId tid) throws TrustStoreException;

  /**
   * Removes a trusted certificate.
   *
   * @param cert the certificate
   * @param tid the TransactionId for logging.
   * @return <code>true</code> if it was removed
   * @throws TrustStoreException if the store cannot be written
   */
  boolean removeCertificate(X509Certificate cert, TransactionId tid) throws TrustStoreException;
}
