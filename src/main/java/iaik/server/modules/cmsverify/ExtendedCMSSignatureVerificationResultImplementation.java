package iaik.server.modules.cmsverify;

import iaik.server.modules.SignatureVerificationResult;
import iaik.server.modules.SignatureVerificationResultImplementation;

/**
 * Wraps the basic result; the report and the form result are set by the module and the validator.
 */
public class ExtendedCMSSignatureVerificationResultImplementation extends
    SignatureVerificationResultImplementation implements
    ExtendedCMSSignatureVerificationResult {

  protected CMSSignatureVerificationResult cmsSignatureVerificationResult_;

  public ExtendedCMSSignatureVerificationResultImplementation(
      CMSSignatureVerificationResult cmsSignatureVerificationResult) {
    cmsSignatureVerificationResult_ = cmsSignatureVerificationResult;
  }

  public CMSSignatureVerificationResult getCMSSignatureVerificationResult() {
    return cmsSignatureVerificationResult_;
  }

  /**
   * There are no sub results of the ETSI result; returns <code>this</code>.
   */
  public SignatureVerificationResult getSubResult(String subResultName) {
    return this;
  }
}
