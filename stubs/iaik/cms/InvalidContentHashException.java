// Stand-in for the maker's CMS library (outside code): the digest of the content does not match
// the message-digest attribute of a signer. Plain exception.
package iaik.cms;

import java.security.SignatureException;

public class InvalidContentHashException extends SignatureException {
  public InvalidContentHashException(String message) {
    super(message);
  }
}
