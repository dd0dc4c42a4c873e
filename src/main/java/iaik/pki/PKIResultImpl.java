package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

/**
 * Default implementation of PKIResult.
 */
class PKIResultImpl implements PKIResult {

  /**
   * The chains found.
   */
  protected ConstructionResult constructionResult_;

  /**
   * The validation result that decides, or null if no chain was found.
   */
  protected ValidationResult validationResult_;

  /**
   * Whether the certificate has the key usage asked for.
   */
  protected boolean keyUsageValid_;

  PKIResultImpl(ConstructionResult constructionResult, ValidationResult validationResult,
      boolean keyUsageValid) {
    constructionResult_ = constructionResult;
    validationResult_ = validationResult;
    keyUsageValid_ = keyUsageValid;
  }

  public boolean isCertificateValid() {
    return keyUsageValid_ && validationResult_ != null
        && "VALID".equals(validationResult_.getValidationResult());
  }

  public boolean isKeyUsageValid() {
    return keyUsageValid_;
  }

  public ValidationResult getValidationResult() {
    return validationResult_;
  }

  public ConstructionResult getConstructionResult() {
    return constructionResult_;
  }
}
