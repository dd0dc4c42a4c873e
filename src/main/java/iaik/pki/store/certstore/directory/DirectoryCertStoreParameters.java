package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * The parameters of a directory certificate store: a directory of certificate files.
 */
public interface DirectoryCertStoreParameters extends CertStoreParameters {

  /**
   * Returns the directory holding the certificate files.
   *
   * @return the path of the directory
   */
  String getRootDirectory();

  /**
   * Returns whether the directory is created if it does not exist.
   *
   * @return <code>true</code> to create it
   */
  boolean createNew();
}
