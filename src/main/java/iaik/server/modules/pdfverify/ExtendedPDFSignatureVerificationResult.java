package iaik.server.modules.pdfverify;

import iaik.server.modules.SignatureVerificationResult;

/**
 * The ETSI result of a PAdES verification, wrapping the basic result of the signature.
 */
public interface ExtendedPDFSignatureVerificationResult extends
    SignatureVerificationResult {

  public PDFSignatureVerificationResult getPDFSignatureVerificationResult();
}
