// Stand-in for the maker's X.509 library (outside code): the CRL distribution points extension
// (2.5.29.31), parsed by BouncyCastle's CRLDistPoint.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import java.util.Enumeration;
import java.util.Vector;
import org.bouncycastle.asn1.x509.CRLDistPoint;

public class CRLDistributionPoints extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.31", "CRLDistributionPoints");

  static {
    X509Extensions.register(oid, CRLDistributionPoints.class);
  }

  private final Vector<DistributionPoint> points_ = new Vector<>();

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      for (org.bouncycastle.asn1.x509.DistributionPoint dp
          : CRLDistPoint.getInstance(obj.toASN1Primitive()).getDistributionPoints()) {
        points_.add(new DistributionPoint(dp));
      }
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Bad CRL distribution points: " + e.getMessage());
    }
  }

  /** The points, each an iaik.asn1.structures.DistributionPoint. */
  public Enumeration getDistributionPoints() {
    return points_.elements();
  }
}
