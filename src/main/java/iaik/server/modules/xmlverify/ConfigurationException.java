package iaik.server.modules.xmlverify;

/**
 * Thrown when a configured class cannot be loaded or instantiated, or the PKI module cannot be had.
 */
public class ConfigurationException extends XMLSignatureVerificationRuntimeException {

  public ConfigurationException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
