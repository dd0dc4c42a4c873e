// Stand-in for the maker's X.509 library (outside code): the policy constraints extension
// (2.5.29.36), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import java.math.BigInteger;

public class PolicyConstraints extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.36", "PolicyConstraints");

  private org.bouncycastle.asn1.x509.PolicyConstraints pc_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      pc_ = org.bouncycastle.asn1.x509.PolicyConstraints.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse PolicyConstraints: " + e.getMessage());
    }
  }

  /** requireExplicitPolicy, or -1 when absent. */
  public int getRequireExplicitPolicy() {
    return toInt(pc_.getRequireExplicitPolicyMapping());
  }

  /** inhibitPolicyMapping, or -1 when absent. */
  public int getInhibitPolicyMapping() {
    return toInt(pc_.getInhibitPolicyMapping());
  }

  private static int toInt(BigInteger value) {
    return value == null ? -1 : value.intValue();
  }
}
