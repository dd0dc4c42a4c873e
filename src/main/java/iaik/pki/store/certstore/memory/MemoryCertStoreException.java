package iaik.pki.store.certstore.memory;

import iaik.pki.store.certstore.CertStoreException;

/**
 * Thrown by the {@link MemoryCertStore}.
 */
public class MemoryCertStoreException extends CertStoreException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new MemoryCertStoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code (class name and position), may be null
   */
  public MemoryCertStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
