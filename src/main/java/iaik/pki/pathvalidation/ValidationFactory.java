package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;

/**
 * Creates the validators: one configured validator for each validation.
 */
public class ValidationFactory {

  /**
   * Returns a new validator for the given profile and configuration.
   *
   * @param profile the validation parameters of the call
   * @param configuration the deployment-wide validation parameters
   * @param tid the transaction id for logging
   * @return the validator
   * @throws ValidationException if the validator cannot be configured
   */
  public static Validator getValidator(ValidationProfile profile,
      ValidationConfiguration configuration, TransactionId tid) throws ValidationException {
    ValidatorImpl validator = new ValidatorImpl(profile);
    validator.configure(configuration, tid);
    return validator;
  }
}
