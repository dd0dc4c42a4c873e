package iaik.server.modules.xmlverify;

/**
 * Checked failure of reading the XAdES signed properties.
 */
public class PropertiesException extends XMLSignatureVerificationException {

  public PropertiesException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
