/*
 * Unchecked counterpart of XMLSignatureVerificationException that passes a reason, a wrapped cause
 * and a unique identifier to IAIKRuntimeException.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.IAIKRuntimeException;

public class XMLSignatureVerificationRuntimeException extends
    IAIKRuntimeException {
  public XMLSignatureVerificationRuntimeException(String reason,
    Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
