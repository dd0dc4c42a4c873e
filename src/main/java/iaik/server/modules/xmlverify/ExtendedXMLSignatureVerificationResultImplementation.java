package iaik.server.modules.xmlverify;

import iaik.server.modules.SignatureVerificationResult;
import iaik.server.modules.SignatureVerificationResultImplementation;

/**
 * Wraps the basic result; the report and the form result are set by the ExtendedSignatureValidator.
 */
public class ExtendedXMLSignatureVerificationResultImplementation extends
    SignatureVerificationResultImplementation implements ExtendedXMLSignatureVerificationResult {

  protected XMLSignatureVerificationResult xmlSignatureVerificationResult_;

  public ExtendedXMLSignatureVerificationResultImplementation(
      XMLSignatureVerificationResult xmlSignatureVerificationResult) {
    xmlSignatureVerificationResult_ = xmlSignatureVerificationResult;
  }

  public XMLSignatureVerificationResult getXMLSignatureVerificationResult() {
    return xmlSignatureVerificationResult_;
  }

  /**
   * There are no sub results of the ETSI result; returns <code>this</code>.
   */
  public SignatureVerificationResult getSubResult(String subResultName) {
    return this;
  }
}
