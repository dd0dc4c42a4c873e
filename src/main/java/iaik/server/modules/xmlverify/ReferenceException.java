package iaik.server.modules.xmlverify;

/**
 * Checked failure of dereferencing, transforming or digesting a reference.
 */
public class ReferenceException extends XMLSignatureVerificationException {

  public ReferenceException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
