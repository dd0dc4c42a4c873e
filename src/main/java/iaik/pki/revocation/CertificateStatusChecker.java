package iaik.pki.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.security.PublicKey;
import java.util.Collection;
import java.util.Date;

/**
 * Determines the revocation status of a certificate.
 */
public interface CertificateStatusChecker {

  /**
   * Returns the revocation status of the certificate at the given date.
   *
   * @param certificate the certificate to check
   * @param issuerCertificate the certificate of its issuer
   * @param issuerKey the public key of the issuer (with inherited parameters)
   * @param concernedDate the date for which the status is wanted
   * @param chainingMode the chaining mode in force ("chain" or "pkix")
   * @param supplementalStatusInformation additional revocation information, may hold null
   * @param trustProfile decides which issuers of revocation information are trusted
   * @param revocationProfile the revocation parameters of the call
   * @param tid the transaction id for logging
   * @return the revocation status
   * @throws X509ExtensionException if an extension cannot be parsed
   * @throws StatusCheckingException if the status cannot be checked
   */
  public RevocationStatus getCertificateStatus(X509Certificate certificate,
      X509Certificate issuerCertificate, PublicKey issuerKey, Date concernedDate,
      String chainingMode, Collection supplementalStatusInformation,
      RevocationTrustProfile trustProfile, RevocationProfile revocationProfile, TransactionId tid)
      throws X509ExtensionException, StatusCheckingException;
}
