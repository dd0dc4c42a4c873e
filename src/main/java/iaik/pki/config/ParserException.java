package iaik.pki.config;

import iaik.pki.PKIException;

/**
 * Thrown when a PKI configuration or profile cannot be read: the document is not well-formed,
 * breaks the schema, or holds a value that cannot be converted.
 */
public class ParserException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new ParserException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public ParserException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
