package iaik.pki.store.certinfo;

import iaik.pki.store.certstore.CertSelector;
import iaik.x509.X509Certificate;

import java.util.Arrays;

/**
 * Identifies a certificate by its SHA-1 fingerprint, together with the selector that finds it in
 * its CertStore.
 */
public class CertId {

  /**
   * The selector that retrieves the certificate from its CertStore.
   */
  protected CertSelector retrievalInfo_;

  /**
   * The SHA-1 fingerprint of the certificate.
   */
  protected byte[] hash_;

  /**
   * Creates a new CertId.
   *
   * @param cert the certificate
   * @param retrievalInfo the selector that retrieves the certificate from its CertStore
   */
  public CertId(X509Certificate cert, CertSelector retrievalInfo) {
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null.");
    }
    hash_ = cert.getFingerprintSHA();
    retrievalInfo_ = retrievalInfo;
  }

  /**
   * Returns the SHA-1 fingerprint of the certificate.
   *
   * @return the fingerprint
   */
  public byte[] getHashCode() {
    return hash_;
  }

  /**
   * Two CertIds are equal when they have the same fingerprint and selectors of the same kind.
   */
  public boolean equals(Object other) {
    if (!(other instanceof CertId)) {
      return false;
    }
    CertId id = (CertId) other;
    Class thisKind = (retrievalInfo_ == null) ? null : retrievalInfo_.getClass();
    Class otherKind = (id.retrievalInfo_ == null) ? null : id.retrievalInfo_.getClass();
    return Arrays.equals(hash_, id.hash_) && (thisKind == otherKind);
  }

  public int hashCode() {
    return Arrays.hashCode(hash_);
  }
}
