package iaik.server.modules.pdfverify;

import iaik.pki.PKIProfile;
import iaik.server.modules.SignatureVerificationProfile;

/**
 * The caller's settings for one PDF signature verification.
 */
public interface PDFSignatureVerificationProfile extends
    SignatureVerificationProfile {

  /**
   * Returns the profile the signer certificates are validated with.
   */
  public PKIProfile getCertificateValidationProfile();

}
