package iaik.pki.store.certstore.directory;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStoreException;
import iaik.x509.X509Certificate;

/**
 * The directory certificate store the "directory" handler builds: a {@link DirectoryCertStore}
 * that logs every lookup and its result.
 */
public class DebugDirectoryCertStore extends DirectoryCertStore {

  /**
   * Opens the store in the directory the parameters name.
   *
   * @param params the parameters
   * @param transactionId a unique identifier for maintaining state.
   * @throws CertStoreException if the directory does not exist and may not be created
   */
  public DebugDirectoryCertStore(DirectoryCertStoreParameters params,
      TransactionId transactionId) throws CertStoreException {
    super(params, transactionId);
    log_.debug(transactionId, "Directory cert store " + params.getId() + " in " + root_, null);
  }

  public X509Certificate[] getCertificates(CertSelector selector, TransactionId transactionId)
      throws CertStoreException {
    X509Certificate[] certs = super.getCertificates(selector, transactionId);
    log_.debug(transactionId, "Directory cert store " + params_.getId() + ": " + certs.length
        + " certificate(s) for " + selector.getSubjectDN(transactionId), null);
    return certs;
  }
}
