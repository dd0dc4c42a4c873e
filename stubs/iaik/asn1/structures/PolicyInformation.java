// Stand-in for the maker's ASN.1 library (outside code): one policy of the certificate policies
// extension, parsed by BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ASN1Sequence;

public class PolicyInformation {
  private final org.bouncycastle.asn1.x509.PolicyInformation info_;

  public PolicyInformation(org.bouncycastle.asn1.x509.PolicyInformation info) {
    info_ = info;
  }

  public ObjectID getPolicyIdentifier() {
    return new ObjectID(info_.getPolicyIdentifier().getId());
  }

  /** The qualifiers of the policy, or null when there are none. */
  public PolicyQualifierInfo[] getPolicyQualifiers() {
    ASN1Sequence seq = info_.getPolicyQualifiers();
    if (seq == null) {
      return null;
    }
    PolicyQualifierInfo[] result = new PolicyQualifierInfo[seq.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new PolicyQualifierInfo(
          org.bouncycastle.asn1.x509.PolicyQualifierInfo.getInstance(seq.getObjectAt(i)));
    }
    return result;
  }
}
