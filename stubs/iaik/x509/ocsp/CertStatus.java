// Stand-in for the maker's OCSP library (outside code): the status in a single OCSP response
// (0 good, 1 revoked, 2 unknown), read from BouncyCastle's CertificateStatus.
package iaik.x509.ocsp;

import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;

public class CertStatus {
  private final CertificateStatus status_;

  CertStatus(CertificateStatus status) {
    status_ = status;
  }

  public int getCertStatus() {
    if (status_ == CertificateStatus.GOOD) {
      return 0;
    }
    return status_ instanceof RevokedStatus ? 1 : 2;
  }

  /** The revocation details, or null when not revoked. */
  public RevokedInfo getRevokedInfo() {
    return status_ instanceof RevokedStatus ? new RevokedInfo((RevokedStatus) status_) : null;
  }

  /** The unknown status info, or null when the status is not unknown. */
  public Object getUnknownInfo() {
    return status_ instanceof UnknownStatus ? status_ : null;
  }
}
