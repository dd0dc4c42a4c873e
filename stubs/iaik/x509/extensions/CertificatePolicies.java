// Stand-in for the maker's X.509 library (outside code): the certificate policies extension
// (2.5.29.32), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

public class CertificatePolicies extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.32", "CertificatePolicies");

  private PolicyInformation[] policies_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      org.bouncycastle.asn1.x509.PolicyInformation[] infos =
          org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(obj.toASN1Primitive())
              .getPolicyInformation();
      policies_ = new PolicyInformation[infos.length];
      for (int i = 0; i < infos.length; i++) {
        policies_[i] = new PolicyInformation(infos[i]);
      }
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse CertificatePolicies: " + e.getMessage());
    }
  }

  public PolicyInformation[] getPolicyInformation() {
    return policies_;
  }
}
