/*
 * Stores the signed and unsigned property lists of one signer next to the inherited basic result
 * fields; each setter keeps the given list reference and the matching getter returns that same
 * reference.
 */
package iaik.server.modules.cmsverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResultImplementation;

import java.util.List;

/**
 * Holds the values set by the verification module.
 */
public class DefaultCMSSignatureVerificationResult extends
    BasicSignatureVerificationResultImplementation implements
    CMSSignatureVerificationResult {

  protected List signedProperties_;

  protected List unsignedProperties_;

  /**
   * Returns null until setSignedProperties has been called.
   */
  public List getSignedProperties() {
    return signedProperties_;
  }

  public List getUnsignedProperties() {
    return unsignedProperties_;
  }

  public void setSignedProperties(List signedProperties) {
    signedProperties_ = signedProperties;
  }

  public void setUnsignedProperties(List unsignedProperties) {
    unsignedProperties_ = unsignedProperties;
  }
}
