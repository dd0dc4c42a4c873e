package iaik.pki.revocation;

import java.util.Collection;
import java.util.Date;

/**
 * The revocation status of a certificate at a given date, as determined by a
 * {@link CertificateStatusChecker}.
 */
public interface RevocationStatus {

  /**
   * Returns the status code: "Valid", "Invalid" (revoked, see {@link RevocationStatusRevoked}) or
   * "Unknown" (see {@link RevocationStatusUnknown}).
   *
   * @return the status code
   */
  public String getStatusCode();

  /**
   * Returns the revocation sources (CRLs, OCSP responses) used to determine this status.
   *
   * @return a collection of revocation sources, or null if none were set
   */
  public Collection getRevocationSources();

  /**
   * Returns the date for which the status was determined.
   *
   * @return the date
   */
  public Date getDate();
}
