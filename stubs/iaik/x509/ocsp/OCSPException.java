// Stand-in for the maker's OCSP library (outside code): an OCSP structure that cannot be read or
// holds no answer asked for. Plain exception.
package iaik.x509.ocsp;

public class OCSPException extends Exception {
  public OCSPException(String message) {
    super(message);
  }
}
