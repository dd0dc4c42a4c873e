package iaik.pki.store.certstore;

import iaik.x509.X509Certificate;

/**
 * The {@link CertificateRemovedEvent} {@link AbstractCertStore} sends.
 */
public class CertificateRemovedEventImpl implements CertificateRemovedEvent {

  /** The removed certificates. */
  protected X509Certificate[] certs_;

  /**
   * Creates the event.
   *
   * @param certs the removed certificates
   */
  public CertificateRemovedEventImpl(X509Certificate[] certs) {
    certs_ = certs;
  }
}
