package iaik.server.modules.cmsverify;

/**
 * The given CMS signature could not be read or parsed.
 */
public class CMSSignatureParsingException extends CMSSignatureVerificationException {

  public CMSSignatureParsingException(String reason, Throwable wrapped,
    String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
