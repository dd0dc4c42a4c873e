package iaik.server.modules.pdfverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResult;

/**
 * The result of verifying one approval signature of a PDF document.
 */
public interface PDFSignatureVerificationResult extends
    BasicSignatureVerificationResult {

  /**
   * Marks the result as failed with the given message.
   */
  public void setError(String error);
}
