package iaik.server.modules.pdfverify;

import iaik.server.modules.IAIKException;

/**
 * Checked failure of a PDF signature verification, carrying a reason, a wrapped cause and a unique
 * identifier.
 */
public class PDFSignatureVerificationException extends IAIKException {

  public PDFSignatureVerificationException(String reason, Throwable wrapped,
    String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
