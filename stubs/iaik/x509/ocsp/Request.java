// Stand-in for the maker's OCSP library (outside code): one entry of an OCSP request.
// Plain data; OCSPRequest encodes it with BouncyCastle.
package iaik.x509.ocsp;

public class Request {
  private final ReqCert reqCert_;

  public Request(ReqCert reqCert) {
    reqCert_ = reqCert;
  }

  public ReqCert getReqCert() {
    return reqCert_;
  }
}
