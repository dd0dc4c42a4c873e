package iaik.pki.store.revocation.archive;

/**
 * Names the archive to use: its type (e.g. "database") and its parameters.
 */
public interface ArchiveConfiguration {

  /**
   * @return the archive type, e.g. "database"
   */
  public String getType();

  /**
   * @return the parameters of the archive
   */
  public ArchiveParameter getArchiveParameters();
}
