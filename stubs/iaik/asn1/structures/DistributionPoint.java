// Stand-in for the maker's ASN.1 library (outside code): one DistributionPoint of a CRL
// distribution points extension, handed on to BouncyCastle's DistributionPoint.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class DistributionPoint {
  private final org.bouncycastle.asn1.x509.DistributionPoint dp_;

  public DistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint dp) {
    dp_ = dp;
  }

  /** The full name of the point, or null when it is absent or relative to the CRL issuer. */
  public GeneralName[] getDistributionPointName() {
    DistributionPointName name = dp_.getDistributionPoint();
    if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
      return null;
    }
    return GeneralName.of(GeneralNames.getInstance(name.getName()));
  }

  /** The reasons as flags: named bit i of the ReasonFlags gives 1 << i; 0 when absent. */
  public int getReasonFlags() {
    ASN1BitString reasons = dp_.getReasons();
    if (reasons == null) {
      return 0;
    }
    byte[] bytes = reasons.getBytes();
    int flags = 0;
    for (int i = 0; i < bytes.length * 8 && i < 31; i++) {
      if ((bytes[i / 8] & (0x80 >> (i % 8))) != 0) {
        flags |= 1 << i;
      }
    }
    return flags;
  }

  /** The cRLIssuer names, or null when absent. */
  public GeneralName[] getCrlIssuer() {
    return GeneralName.of(dp_.getCRLIssuer());
  }

  public String toString() {
    return dp_.toString();
  }
}
