// Stand-in for the maker's OCSP library (outside code): time and reason of a revocation in an
// OCSP response, read from BouncyCastle's RevokedStatus.
package iaik.x509.ocsp;

import iaik.x509.extensions.ReasonCode;
import java.util.Date;
import org.bouncycastle.cert.ocsp.RevokedStatus;

public class RevokedInfo {
  private final RevokedStatus status_;

  RevokedInfo(RevokedStatus status) {
    status_ = status;
  }

  public Date getRevocationTime() {
    return status_.getRevocationTime();
  }

  /** The reason, or null when the response gives none. */
  public ReasonCode getRevocationReason() {
    return status_.hasRevocationReason() ? new ReasonCode(status_.getRevocationReason()) : null;
  }
}
