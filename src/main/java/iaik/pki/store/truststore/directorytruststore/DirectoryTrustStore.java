package iaik.pki.store.truststore.directorytruststore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.directory.DirectoryCertStore;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A trust store in a directory of the file system: every certificate file of the directory the
 * profile's URI names (a path or a <code>file:</code> URI) is trusted. The files are read on
 * every request, so certificates copied into the directory count at once.
 */
public class DirectoryTrustStore implements TrustStore {

  /** Log for iaik.pki. */
  protected static Log log_ = LogFactory.getLog("pki");

  /** The directory of the trusted certificates. */
  protected File dir_;

  /**
   * Opens the trust store in the directory of the profile.
   *
   * @param profile the profile; its URI names the directory
   * @param tid the TransactionId for logging.
   * @throws TrustStoreException if the directory does not exist
   */
  public DirectoryTrustStore(TrustStoreProfile profile, TransactionId tid)
      throws TrustStoreException {
    String uri = profile.getURI();
    if (uri == null) {
      throw new TrustStoreException("No directory given", null, getClass().getName() + ":1");
    }
    try {
      dir_ = uri.startsWith("file:") ? new File(URI.create(uri)) : new File(uri);
    } catch (IllegalArgumentException e) {
      throw new TrustStoreException("No trust store directory " + uri, e,
          getClass().getName() + ":2");
    }
    if (!dir_.isDirectory()) {
      throw new TrustStoreException("No trust store directory " + dir_, null,
          getClass().getName() + ":2");
    }
  }

  public boolean isCertificateTrusted(X509Certificate cert, TransactionId tid) {
    return Arrays.asList(DirectoryCertStore.readCertificates(dir_, log_, tid)).contains(cert);
  }

  public Set getTrustedCertificates(TransactionId tid) {
    return new HashSet(Arrays.asList(DirectoryCertStore.readCertificates(dir_, log_, tid)));
  }

  public synchronized boolean addCertificate(X509Certificate cert, TransactionId tid)
      throws TrustStoreException {
    try {
      DirectoryCertStore.writeCertificate(dir_, cert);
      return true;
    } catch (IOException e) {
      throw new TrustStoreException("Cannot write certificate", e, getClass().getName() + ":3");
    }
  }

  public synchronized boolean removeCertificate(X509Certificate cert, TransactionId tid) {
    return DirectoryCertStore.deleteCertificate(dir_, cert, log_, tid);
  }
}
