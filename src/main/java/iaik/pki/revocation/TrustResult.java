package iaik.pki.revocation;

import java.security.PublicKey;

/**
 * The answer of a {@link RevocationTrustProfile}: whether the issuer of revocation information is
 * trusted, and the public key to verify that information with.
 */
public interface TrustResult {

  /**
   * Returns whether the certificate is trusted.
   *
   * @return true if trusted
   */
  public boolean isCertificateTrusted();

  /**
   * Returns the public key of the trusted certificate.
   *
   * @return the public key, or null if the certificate is not trusted
   */
  public PublicKey getPublicKey();
}
