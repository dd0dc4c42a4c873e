package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

/**
 * The result of {@link PKIModule#validateCertificate}.
 */
public interface PKIResult {

  /**
   * Returns whether the certificate is valid: a chain to a trusted certificate validated and the
   * certificate has the key usage asked for.
   *
   * @return true if valid
   */
  public boolean isCertificateValid();

  /**
   * Returns whether the certificate has the key usage asked for.
   *
   * @return true if the key usage is valid or none was asked for
   */
  public boolean isKeyUsageValid();

  /**
   * Returns the validation result: that of the first valid chain, else that of the first chain.
   *
   * @return the validation result, or null if no chain was found
   */
  public ValidationResult getValidationResult();

  /**
   * Returns the chains found.
   *
   * @return the construction result
   */
  public ConstructionResult getConstructionResult();
}
