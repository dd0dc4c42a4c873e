package iaik.server.modules.cmsverify;

import iaik.server.modules.SignatureVerificationResult;

/**
 * The ETSI result of a CAdES verification, wrapping the basic result of the signer.
 */
public interface ExtendedCMSSignatureVerificationResult extends
    SignatureVerificationResult {

  public CMSSignatureVerificationResult getCMSSignatureVerificationResult();
}
