package iaik.pki.store.certstore.directory;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.AbstractCertStore;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A certificate store in a directory of the file system. Every file of the directory holds one
 * certificate (DER or PEM); stored certificates are written as
 * <code>&lt;SHA-1 fingerprint&gt;.der</code>. Files that hold no certificate are skipped.
 */
public class DirectoryCertStore extends AbstractCertStore {

  /** The parameters of this store. */
  protected DirectoryCertStoreParameters params_;

  /** The directory of the certificate files. */
  protected File root_;

  /**
   * Opens the store in the directory the parameters name, creating it if they ask so.
   *
   * @param params the parameters
   * @param transactionId a unique identifier for maintaining state.
   * @throws CertStoreException if the directory does not exist and may not be created
   */
  public DirectoryCertStore(DirectoryCertStoreParameters params, TransactionId transactionId)
      throws CertStoreException {
    if (params == null) {
      throw new NullPointerException("Parameters must not be null");
    }
    params_ = params;
    root_ = new File(params.getRootDirectory());
    if (!root_.isDirectory() && !(params.createNew() && root_.mkdirs())) {
      throw new CertStoreException("No certificate directory " + root_, null,
          getClass().getName() + ":1");
    }
  }

  public X509Certificate[] getCertificates(CertSelector selector, TransactionId transactionId)
      throws CertStoreException {
    if (selector == null) {
      throw new NullPointerException("CertSelector must not be null");
    }
    List found = new ArrayList();
    X509Certificate[] certs = readCertificates(root_, log_, transactionId);
    for (int i = 0; i < certs.length; i++) {
      if (selector.matches(certs[i], transactionId)) {
        found.add(certs[i]);
      }
    }
    return (X509Certificate[]) found.toArray(new X509Certificate[found.size()]);
  }

  public CertStoreParameters getParameters(TransactionId transactionId) {
    return params_;
  }

  public boolean isReadOnly(TransactionId transactionId) {
    return params_.isReadOnly();
  }

  public String getUniqueID(TransactionId transactionId) {
    return params_.getId();
  }

  public synchronized void storeCertificate(X509Certificate cert, TransactionId transactionId)
      throws CertStoreException {
    if (cert == null) {
      throw new NullPointerException("Certificate must not be null");
    }
    if (params_.isReadOnly()) {
      throw new CertStoreException("Can't store to read only directory", null,
          getClass().getName() + ":2");
    }
    try {
      writeCertificate(root_, cert);
    } catch (IOException e) {
      throw new CertStoreException("Can't store certificate", e, getClass().getName() + ":3");
    }
  }

  protected synchronized boolean removeCertificate(X509Certificate cert,
      TransactionId transactionId) throws CertStoreException {
    if (params_.isReadOnly()) {
      throw new CertStoreException("Can't remove from read only directory", null,
          getClass().getName() + ":4");
    }
    return deleteCertificate(root_, cert, log_, transactionId);
  }

  /**
   * Reads the certificates of all files in the directory.
   *
   * @param dir the directory
   * @param log the log for files that hold no certificate
   * @param transactionId a unique identifier for maintaining state.
   * @return the certificates
   */
  public static X509Certificate[] readCertificates(File dir, Log log,
      TransactionId transactionId) {
    return (X509Certificate[]) read(dir, log, transactionId, null)
        .toArray(new X509Certificate[0]);
  }

  /**
   * Writes the certificate as <code>&lt;SHA-1 fingerprint&gt;.der</code> unless the directory
   * holds it already.
   *
   * @param dir the directory
   * @param cert the certificate
   * @throws IOException if the file cannot be written
   */
  public static void writeCertificate(File dir, X509Certificate cert) throws IOException {
    if (!read(dir, null, null, null).contains(cert)) {
      byte[] hash = cert.getFingerprintSHA();
      OutputStream out = new FileOutputStream(new File(dir,
          Util.toString(hash, 0, hash.length, "") + ".der"));
      try {
        out.write(cert.toByteArray());
      } finally {
        out.close();
      }
    }
  }

  /**
   * Deletes every file of the directory that holds the certificate.
   *
   * @param dir the directory
   * @param cert the certificate
   * @param log the log for files that hold no certificate
   * @param transactionId a unique identifier for maintaining state.
   * @return <code>true</code> if a file was deleted
   */
  public static boolean deleteCertificate(File dir, X509Certificate cert, Log log,
      TransactionId transactionId) {
    List files = new ArrayList();
    List certs = read(dir, log, transactionId, files);
    boolean deleted = false;
    for (int i = 0; i < certs.size(); i++) {
      if (cert.equals(certs.get(i))) {
        deleted |= ((File) files.get(i)).delete();
      }
    }
    return deleted;
  }

  /**
   * Reads the certificate files of the directory; files, if not null, gets the file of each.
   */
  private static List read(File dir, Log log, TransactionId transactionId, List files) {
    List certs = new ArrayList();
    File[] entries = dir.listFiles();
    if (entries == null) {
      return certs;
    }
    for (int i = 0; i < entries.length; i++) {
      if (!entries[i].isFile()) {
        continue;
      }
      try {
        InputStream in = new FileInputStream(entries[i]);
        try {
          certs.add(new X509Certificate(in));
          if (files != null) {
            files.add(entries[i]);
          }
        } finally {
          in.close();
        }
      } catch (Exception e) {
        if (log != null) {
          log.warn(transactionId, "Skipping " + entries[i] + ": no certificate", null);
        }
      }
    }
    return certs;
  }
}
