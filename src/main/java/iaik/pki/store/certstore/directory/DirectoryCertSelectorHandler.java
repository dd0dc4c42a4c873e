package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.SimpleCertSelectorHandler;

/**
 * Creates the selectors for directory certificate stores. A directory store reads every
 * certificate file and keeps what the selector matches, so the simple selectors serve.
 */
public class DirectoryCertSelectorHandler extends SimpleCertSelectorHandler {

  /**
   * {@inheritDoc}
   *
   * @return directory
   */
  public String getSupportedType() {
    return "directory";
  }
}
