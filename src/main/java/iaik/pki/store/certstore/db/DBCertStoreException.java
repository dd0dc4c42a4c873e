package iaik.pki.store.certstore.db;

import iaik.pki.store.certstore.CertStoreException;

/**
 * Thrown by the database certificate stores.
 */
public class DBCertStoreException extends CertStoreException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new DBCertStoreException.
   *
   * @param message the description of the error
   * @param cause the exception that caused this one, may be null
   * @param errorCode the error code (class name and position), may be null
   */
  public DBCertStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
