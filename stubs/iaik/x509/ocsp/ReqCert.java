// Stand-in for the maker's OCSP library (outside code): the certificate an OCSP request asks
// about; only the CertID form (type 0) is used. Plain data.
package iaik.x509.ocsp;

public class ReqCert {
  public static final int certID = 0;

  private final CertID certID_;

  public ReqCert(int type, CertID certID) {
    if (type != ReqCert.certID) {
      throw new IllegalArgumentException("Only the CertID form is supported");
    }
    certID_ = certID;
  }

  public CertID getCertID() {
    return certID_;
  }

  public String toString() {
    return certID_.toString();
  }
}
