package iaik.pki.store.certinfo;

import iaik.pki.PKIException;

/**
 * Thrown when a CertInfo cannot be created or its certificate is no longer available.
 */
public class CertInfoStoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new CertInfoStoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public CertInfoStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
