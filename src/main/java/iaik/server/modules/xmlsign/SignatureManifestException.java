package iaik.server.modules.xmlsign;

/**
 * Checked failure of one step of the XML signature creation, carrying a reason, a wrapped cause
 * and a unique identifier.
 */
public class SignatureManifestException extends XMLSignatureCreationException {

  public SignatureManifestException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
