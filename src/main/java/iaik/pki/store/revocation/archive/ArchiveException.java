package iaik.pki.store.revocation.archive;

import iaik.pki.store.revocation.RevocationStoreException;

/**
 * Thrown when revocation information cannot be archived or read from an archive.
 */
public class ArchiveException extends RevocationStoreException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new ArchiveException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public ArchiveException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
