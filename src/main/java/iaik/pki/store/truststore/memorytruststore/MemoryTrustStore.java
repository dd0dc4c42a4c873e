package iaik.pki.store.truststore.memorytruststore;

import iaik.logging.TransactionId;
import iaik.pki.store.truststore.TrustStore;
import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Set;

/**
 * A trust store that keeps its certificates in memory. Its content is lost when the application
 * ends.
 */
public class MemoryTrustStore implements TrustStore {

  /** The trusted certificates. */
  protected Set certs_ = new HashSet();

  public synchronized boolean isCertificateTrusted(X509Certificate cert, TransactionId tid) {
    return certs_.contains(cert);
  }

  public synchronized Set getTrustedCertificates(TransactionId tid) {
    return new HashSet(certs_);
  }

  public synchronized boolean addCertificate(X509Certificate cert, TransactionId tid) {
    if (cert == null) {
      throw new NullPointerException("Certificate must not be null");
    }
    certs_.add(cert);
    return true;
  }

  public synchronized boolean removeCertificate(X509Certificate cert, TransactionId tid) {
    return certs_.remove(cert);
  }
}
