// Stand-in for the maker's X.509 library (outside code): the CRL issuing distribution point
// extension (2.5.29.28), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

public class IssuingDistributionPoint extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.28", "IssuingDistributionPoint");

  static {
    X509Extensions.register(oid, IssuingDistributionPoint.class);
  }

  private org.bouncycastle.asn1.x509.IssuingDistributionPoint idp_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      idp_ = org.bouncycastle.asn1.x509.IssuingDistributionPoint.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Bad issuing distribution point: " + e.getMessage());
    }
  }

  public boolean getIndirectCRL() {
    return idp_.isIndirectCRL();
  }
}
