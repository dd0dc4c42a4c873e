package iaik.server.modules.cmsverify;

/**
 * The verification module was initialised wrongly or used before its initialisation.
 */
public class InitException extends CMSSignatureVerificationException {

  public InitException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
