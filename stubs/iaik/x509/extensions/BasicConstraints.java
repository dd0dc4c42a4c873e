// Stand-in for the maker's X.509 library (outside code): the basic constraints extension
// (2.5.29.19), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import java.math.BigInteger;

public class BasicConstraints extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.19", "BasicConstraints");

  private org.bouncycastle.asn1.x509.BasicConstraints bc_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      bc_ = org.bouncycastle.asn1.x509.BasicConstraints.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse BasicConstraints: " + e.getMessage());
    }
  }

  /** Whether the subject is a CA. */
  public boolean ca() {
    return bc_.isCA();
  }

  /** The path length constraint, or -1 when absent. */
  public int getPathLenConstraint() {
    BigInteger len = bc_.getPathLenConstraint();
    return len == null ? -1 : len.intValue();
  }
}
