package iaik.pki.revocation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The status of a certificate whose revocation status could not be determined (status code
 * "Unknown").
 */
public interface RevocationStatusUnknown extends RevocationStatus {

  /**
   * All reasons why a status can be unknown.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "Unspecified", "ServiceUnavailable", "CertificateOnHold", "ServiceError", "Unknown" })));

  /**
   * Returns the reason why the status is unknown, one of {@link #ALL}.
   *
   * @return the reason
   */
  public String getUnknownReason();
}
