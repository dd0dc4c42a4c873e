package iaik.server.modules.xmlverify;

/**
 * Checked failure of reading the parameters of a transformation.
 */
public class TransformationParsingException extends ReferenceException {

  public TransformationParsingException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
