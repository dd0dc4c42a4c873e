package iaik.pki.pathvalidation;

import iaik.pki.revocation.TrustResult;

import java.security.PublicKey;

/**
 * Default implementation of TrustResult.
 */
public class TrustResultImpl implements TrustResult {

  /**
   * Whether the certificate is trusted.
   */
  protected boolean trusted_;

  /**
   * The public key of the trusted certificate.
   */
  protected PublicKey publicKey_;

  /**
   * Creates a new trust result.
   *
   * @param trusted whether the certificate is trusted
   * @param publicKey the public key of the trusted certificate, may be null if not trusted
   */
  public TrustResultImpl(boolean trusted, PublicKey publicKey) {
    trusted_ = trusted;
    publicKey_ = publicKey;
  }

  public boolean isCertificateTrusted() {
    return trusted_;
  }

  public PublicKey getPublicKey() {
    return publicKey_;
  }
}
