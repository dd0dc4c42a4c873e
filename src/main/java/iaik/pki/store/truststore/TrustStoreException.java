package iaik.pki.store.truststore;

import iaik.pki.PKIException;

/**
 * Thrown when a trust store cannot be created, read or written.
 */
public class TrustStoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new TrustStoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code (class name and position), may be null
   */
  public TrustStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
