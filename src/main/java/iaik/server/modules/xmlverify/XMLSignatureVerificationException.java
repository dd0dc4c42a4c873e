/*
 * Checked exception for XML signature verification failures that passes a reason, a wrapped cause
 * and a unique identifier to IAIKException.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.IAIKException;

public class XMLSignatureVerificationException extends IAIKException {

  public XMLSignatureVerificationException(String reason, Throwable wrapped,
    String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
