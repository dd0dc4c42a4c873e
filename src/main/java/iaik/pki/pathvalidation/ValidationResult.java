package iaik.pki.pathvalidation;

import java.util.List;

/**
 * The result of validating one certificate chain.
 */
public interface ValidationResult {

  /**
   * Returns "VALID" or "INVALID".
   *
   * @return the result string
   */
  public String getValidationResult();

  /**
   * Returns the validated chain of certificates, the end certificate first.
   *
   * @return the certificate chain
   */
  public List getCertificateChain();

  /**
   * Returns the chaining mode used, or null if validation stopped before it was chosen.
   *
   * @return the chaining mode
   */
  public String getUsedChainingMode();
}
