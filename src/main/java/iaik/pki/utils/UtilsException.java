package iaik.pki.utils;

import iaik.pki.PKIException;

/**
 * Thrown by the helpers of the PKI module, e.g. when a cache cannot be created.
 */
public class UtilsException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new UtilsException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code (class name and position), may be null
   */
  public UtilsException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
