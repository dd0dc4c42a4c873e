package iaik.pki.store.revocation.archive.db;

import iaik.pki.store.revocation.archive.ArchiveException;

/**
 * Thrown when the database of an archive cannot be reached or used.
 */
public class DBArchiveException extends ArchiveException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new DBArchiveException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code, may be null
   */
  public DBArchiveException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
