// Stand-in for the maker's ASN.1 library (outside code): an encoding or decoding failure.
// Plain exception.
package iaik.asn1;

public class CodingException extends Exception {
  public CodingException(String message) {
    super(message);
  }
}
