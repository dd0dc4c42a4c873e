package iaik.pki.revocation;

import java.util.Date;

/**
 * The status of a revoked certificate (status code "Invalid").
 */
public interface RevocationStatusRevoked extends RevocationStatus {

  /**
   * The revocation reasons, indexed by the CRL reason code (RFC 5280, 5.3.1). Code 7 is not used.
   */
  public static final String[] ALL_ARRAY = {
      "Unspecified",          // 0
      "KeyCompromise",        // 1
      "CACompromise",         // 2
      "AffiliationChanged",   // 3
      "Superseded",           // 4
      "CessationOfOperation", // 5
      "CertificateOnHold",    // 6
      "NotUsed",              // 7
      "RemoveFromCRL",        // 8
      "PrivilegeWithdrawn",   // 9
      "AACompromise"          // 10
  };

  /**
   * Returns the reason of the revocation, one of {@link #ALL_ARRAY}.
   *
   * @return the revocation reason
   */
  public String getRevocationReason();

  /**
   * Returns the date at which the certificate was revoked.
   *
   * @return the revocation date
   */
  public Date getRevocationDate();
}
