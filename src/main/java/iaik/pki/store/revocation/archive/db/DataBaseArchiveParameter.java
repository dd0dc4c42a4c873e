package iaik.pki.store.revocation.archive.db;

import iaik.pki.store.revocation.archive.ArchiveParameter;

/**
 * The parameters of a database archive.
 */
public interface DataBaseArchiveParameter extends ArchiveParameter {

  /**
   * @return the JDBC URL of the database, with user and password if it needs them
   */
  public String getJDBCUrl();
}
