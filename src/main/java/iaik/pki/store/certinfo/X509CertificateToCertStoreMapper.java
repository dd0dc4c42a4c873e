package iaik.pki.store.certinfo;

import iaik.pki.store.certstore.CertStore;
import iaik.x509.X509Certificate;

/**
 * A certificate together with the CertStore it was found in.
 */
class X509CertificateToCertStoreMapper {

  /**
   * The certificate.
   */
  protected X509Certificate cert_;

  /**
   * The CertStore the certificate was found in.
   */
  protected CertStore store_;

  /**
   * Creates a new mapper.
   *
   * @param cert the certificate
   * @param store the CertStore it was found in
   */
  protected X509CertificateToCertStoreMapper(X509Certificate cert, CertStore store) {
    cert_ = cert;
    store_ = store;
  }

  public X509Certificate getX509Certificate() {
    return cert_;
  }

  public CertStore getCertStore() {
    return store_;
  }
}
