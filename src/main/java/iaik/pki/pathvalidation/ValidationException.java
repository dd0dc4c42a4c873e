package iaik.pki.pathvalidation;

import iaik.pki.PKIException;

/**
 * Thrown when a certificate chain cannot be validated at all (as opposed to an INVALID result).
 */
public class ValidationException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new ValidationException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public ValidationException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
