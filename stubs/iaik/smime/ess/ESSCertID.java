// Stand-in for the maker's S/MIME library (outside code): an ESS certificate id (SHA-1 hash of
// the certificate, optionally issuer and serial), handed on to BouncyCastle's ESSCertID. The
// hash comes from the given SecurityProvider.
package iaik.smime.ess;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.SecurityProvider;
import iaik.x509.X509Certificate;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class ESSCertID {
  final org.bouncycastle.asn1.ess.ESSCertID value_;

  public ESSCertID(X509Certificate certificate, boolean includeIssuerSerial,
      SecurityProvider securityProvider) throws NoSuchAlgorithmException, CertificateException {
    byte[] hash = securityProvider.getHash(AlgorithmID.sha1, certificate.getEncoded());
    value_ = includeIssuerSerial
        ? new org.bouncycastle.asn1.ess.ESSCertID(hash, ESSCertIDv2.issuerSerial(certificate))
        : new org.bouncycastle.asn1.ess.ESSCertID(hash);
  }
}
