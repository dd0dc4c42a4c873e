package iaik.pki.store.db2;

import iaik.pki.PKIException;

/**
 * Thrown by the {@link DB2Store}.
 */
public class DB2StoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new DB2StoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code (class name and position), may be null
   */
  public DB2StoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
