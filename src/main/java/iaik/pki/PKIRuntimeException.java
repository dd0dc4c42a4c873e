package iaik.pki;

/**
 * Unchecked exception of the PKI module, with the same message, cause and error code as
 * {@link PKIException}.
 */
public class PKIRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * The error code (class name and position) given at construction, may be null.
   */
  protected String errorCode_;

  /**
   * Creates a new PKIRuntimeException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public PKIRuntimeException(String message, Throwable cause, String errorCode) {
    super(message, cause);
    errorCode_ = errorCode;
  }
}
