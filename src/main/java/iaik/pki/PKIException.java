package iaik.pki;

/**
 * Base of all checked exceptions of the PKI module. Besides the message and the cause it carries
 * an error code naming the class and position that raised it.
 */
public class PKIException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The error code (class name and position) given at construction, may be null.
   */
  protected String errorCode_;

  /**
   * Creates a new PKIException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public PKIException(String message, Throwable cause, String errorCode) {
    super(message, cause);
    errorCode_ = errorCode;
  }
}
