package iaik.pki.pathconstruction;

import iaik.pki.PKIException;

/**
 * Thrown when certificate paths cannot be constructed.
 */
public class PathConstructionException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new PathConstructionException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public PathConstructionException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
