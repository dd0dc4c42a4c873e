package iaik.pki.store.certstore.directory;

/**
 * {@link DirectoryCertStoreParameters} holding the values they were created with; the type is
 * "directory".
 */
public class DefaultDirectoryCertStoreParameters implements DirectoryCertStoreParameters {

  /** The id of the store. */
  protected String id_;

  /** The directory of the certificate files. */
  protected String rootDirectory_;

  /** Whether the directory is created if missing. */
  protected boolean createNew_;

  /** Whether the store is read only. */
  protected boolean readOnly_;

  /**
   * Creates the parameters.
   *
   * @param id the id of the store
   * @param rootDirectory the directory of the certificate files
   * @param createNew whether the directory is created if missing
   * @param readOnly whether the store is read only
   */
  public DefaultDirectoryCertStoreParameters(String id, String rootDirectory, boolean createNew,
      boolean readOnly) {
    id_ = id;
    rootDirectory_ = rootDirectory;
    createNew_ = createNew;
    readOnly_ = readOnly;
  }

  public String getId() {
    return id_;
  }

  /**
   * {@inheritDoc}
   *
   * @return directory
   */
  public String getType() {
    return "directory";
  }

  public boolean isReadOnly() {
    return readOnly_;
  }

  public String getRootDirectory() {
    return rootDirectory_;
  }

  public boolean createNew() {
    return createNew_;
  }
}
