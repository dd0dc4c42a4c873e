// Stand-in for the maker's CMS library (outside code): names a signer by the issuer and serial
// number of its certificate; BouncyCastle's SignerInfo generator writes it from the certificate.
package iaik.cms;

import iaik.x509.X509Certificate;

public class IssuerAndSerialNumber {
  private final X509Certificate certificate_;

  public IssuerAndSerialNumber(X509Certificate certificate) {
    certificate_ = certificate;
  }

  X509Certificate getCertificate() {
    return certificate_;
  }
}
