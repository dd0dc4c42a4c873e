package iaik.pki.store.certstore;

import iaik.pki.PKIException;

/**
 * Thrown when a certificate store cannot be created, read or written.
 */
public class CertStoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new CertStoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code (class name and position), may be null
   */
  public CertStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
