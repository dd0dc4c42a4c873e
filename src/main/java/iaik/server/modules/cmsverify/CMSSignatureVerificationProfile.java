package iaik.server.modules.cmsverify;

import iaik.pki.PKIProfile;
import iaik.server.modules.SignatureVerificationProfile;

/**
 * The caller's settings for one CMS signature verification.
 */
public interface CMSSignatureVerificationProfile extends
    SignatureVerificationProfile {

  /**
   * Returns the profile the signer certificate is validated with.
   */
  public PKIProfile getCertificateValidationProfile();

}
