// Stand-in for the maker's ASN.1 library (outside code): a policy qualifier of a certificate
// policy (CPS URI or user notice), parsed by BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import iaik.asn1.UTF8String;
import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.UserNotice;

public class PolicyQualifierInfo {
  private final org.bouncycastle.asn1.x509.PolicyQualifierInfo info_;

  public PolicyQualifierInfo(org.bouncycastle.asn1.x509.PolicyQualifierInfo info) {
    info_ = info;
  }

  public ObjectID getPolicyQualifier() {
    return new ObjectID(info_.getPolicyQualifierId().getId());
  }

  /** The CPS URI, or null when this is no CPS qualifier. */
  public String getCPSuri() {
    ASN1Encodable q = info_.getQualifier();
    return q instanceof ASN1IA5String ? ((ASN1IA5String) q).getString() : null;
  }

  /** The organization of the notice reference, or null. */
  public UTF8String getOrganization() {
    UserNotice notice = userNotice();
    if (notice == null || notice.getNoticeRef() == null) {
      return null;
    }
    return new UTF8String(notice.getNoticeRef().getOrganization().getString());
  }

  /** The notice numbers of the notice reference, or null. */
  public BigInteger[] getNoticeNumbers() {
    UserNotice notice = userNotice();
    if (notice == null || notice.getNoticeRef() == null) {
      return null;
    }
    ASN1Integer[] numbers = notice.getNoticeRef().getNoticeNumbers();
    BigInteger[] result = new BigInteger[numbers.length];
    for (int i = 0; i < numbers.length; i++) {
      result[i] = numbers[i].getValue();
    }
    return result;
  }

  /** The explicit text of the user notice, or null. */
  public UTF8String getExplicitText() {
    UserNotice notice = userNotice();
    if (notice == null || notice.getExplicitText() == null) {
      return null;
    }
    return new UTF8String(notice.getExplicitText().getString());
  }

  private UserNotice userNotice() {
    if (!ObjectID.id_pkix_unotice.getID().equals(info_.getPolicyQualifierId().getId())) {
      return null;
    }
    return UserNotice.getInstance(info_.getQualifier());
  }

  public String toString() {
    return info_.getPolicyQualifierId().getId();
  }
}
