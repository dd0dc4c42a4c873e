package iaik.pki.store.revocation;

import iaik.pki.PKIException;

/**
 * Thrown when revocation information cannot be retrieved, stored or read.
 */
public class RevocationStoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new RevocationStoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public RevocationStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
