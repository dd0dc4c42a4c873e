package iaik.server.modules.pdfverify;

import iaik.server.modules.SignatureVerificationResult;
import iaik.server.modules.SignatureVerificationResultImplementation;

/**
 * Wraps the basic result; the report is set by the module and the validator.
 */
public class ExtendedPDFSignatureVerificationResultImplementation extends
    SignatureVerificationResultImplementation implements
    ExtendedPDFSignatureVerificationResult {

  protected PDFSignatureVerificationResult pdfSignatureVerificationResult_;

  public ExtendedPDFSignatureVerificationResultImplementation(
      PDFSignatureVerificationResult pdfSignatureVerificationResult) {
    pdfSignatureVerificationResult_ = pdfSignatureVerificationResult;
  }

  public PDFSignatureVerificationResult getPDFSignatureVerificationResult() {
    return pdfSignatureVerificationResult_;
  }

  /**
   * There are no sub results of the ETSI result; returns <code>this</code>.
   */
  public SignatureVerificationResult getSubResult(String subResultName) {
    return this;
  }
}
