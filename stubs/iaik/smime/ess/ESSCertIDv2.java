// Stand-in for the maker's S/MIME library (outside code): an ESS certificate id v2 (hash of the
// certificate with the given algorithm, optionally issuer and serial), handed on to
// BouncyCastle's ESSCertIDv2. The hash comes from the given SecurityProvider.
package iaik.smime.ess;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.SecurityProvider;
import iaik.x509.X509Certificate;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;

public class ESSCertIDv2 {
  final org.bouncycastle.asn1.ess.ESSCertIDv2 value_;

  public ESSCertIDv2(AlgorithmID hashAlgorithm, X509Certificate certificate,
      boolean includeIssuerSerial, SecurityProvider securityProvider)
      throws NoSuchAlgorithmException, CertificateException {
    byte[] hash = securityProvider.getHash(hashAlgorithm, certificate.getEncoded());
    value_ = new org.bouncycastle.asn1.ess.ESSCertIDv2(hashAlgorithm.toAlgorithmIdentifier(), hash,
        includeIssuerSerial ? issuerSerial(certificate) : null);
  }

  static IssuerSerial issuerSerial(X509Certificate certificate) {
    X500Name issuer = X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded());
    return new IssuerSerial(new GeneralNames(new GeneralName(issuer)), certificate.getSerialNumber());
  }
}
