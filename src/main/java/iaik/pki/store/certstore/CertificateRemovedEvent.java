package iaik.pki.store.certstore;

import iaik.pki.store.observer.NotificationData;
import iaik.x509.X509Certificate;

/**
 * Sent by a {@link CertStore} to its observers after certificates were removed from it.
 */
public interface CertificateRemovedEvent extends NotificationData {

  /**
   * Returns the certificates that were removed.
   *
   * @return the removed certificates
   */
  X509Certificate[] getRemovedCertificates();
}
