package iaik.server.modules.pdfverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResultImplementation;

/**
 * Holds the values set by the verification module.
 */
public class DefaultPDFSignatureVerificationResult extends
    BasicSignatureVerificationResultImplementation implements
    PDFSignatureVerificationResult {
}
