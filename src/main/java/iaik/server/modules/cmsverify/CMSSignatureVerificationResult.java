package iaik.server.modules.cmsverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResult;

import java.util.List;

/**
 * The result of verifying one signer of a CMS signature.
 */
public interface CMSSignatureVerificationResult extends
    BasicSignatureVerificationResult {

  /**
   * Returns the signed attributes as a list of {@link Property}.
   */
  public List getSignedProperties();

  /**
   * Returns the unsigned attributes as a list of {@link Property}.
   */
  public List getUnsignedProperties();

  /**
   * Marks the result as failed with the given message.
   */
  public void setError(String error);
}
