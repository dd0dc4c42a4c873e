package iaik.server.modules.cmsverify;

import iaik.server.modules.IAIKException;

/**
 * Checked failure of a CMS signature verification, carrying a reason, a wrapped cause and a unique
 * identifier.
 */
public class CMSSignatureVerificationException extends IAIKException {

  public CMSSignatureVerificationException(String reason, Throwable wrapped,
    String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
