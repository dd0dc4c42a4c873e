package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The result of an invalid certificate chain, with the reason of the failure.
 */
public interface ValidationResultInvalid extends ValidationResult {

  /**
   * All reasons of a failure.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID", "CHAINING", "REVOCATION", "EXTENSIONS" })));

  /**
   * Returns the reason of the failure, one of {@link #ALL}.
   *
   * @return the reason
   */
  public String getFailedReason();

  /**
   * Returns the revocation status of the certificate that failed revocation checking.
   *
   * @return the revocation status, or null if the reason is not "REVOCATION"
   */
  public RevocationStatus getCertificateStatus();
}
