package iaik.server.modules.cmsverify;

import iaik.formvalidation.results.cades.CAdESFormValidationResult;
import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.server.modules.AdESFormVerificationResult;
import iaik.server.modules.AdESVerificationResult;
import iaik.server.modules.AdESVerificationResultImpl;
import iaik.server.modules.SignatureVerificationProfile;

import java.util.List;

/**
 * A result that is returned by the validation of the form of an CAdES message
 */
class CAdESFormVerificationResultImplementation extends AdESVerificationResultImpl implements
    AdESFormVerificationResult {
  private CAdESFormValidationResult formValidationResult_;

  /**
   * Constructor wrapping a form validation result.
   * 
   * @param formValidationResult
   *          the wrapped result
   */
  public CAdESFormVerificationResultImplementation(CAdESFormValidationResult formValidationResult) {
    formValidationResult_ = formValidationResult;
  }

  /**
   * Returns the identifier of the verification result
   * 
   * 
   * @see iaik.server.modules.AdESVerificationResult#getResultCode()
   */
  public Integer getResultCode() {
    // Translates the wrapped string code into the integer code, using the table inherited from the
    // superclass.
    return (Integer) stringToCodeMap_.get(formValidationResult_
        .getResultCode());
  }

  /**
   * Returns the name of the verification result
   * 
   * 
   * @see iaik.server.modules.AdESVerificationResult#getName()
   */
  public String getName() {
    return formValidationResult_.getResultName();
  }

  /**
   * Returns the info of the verification result
   * 
   * 
   * @see iaik.server.modules.AdESVerificationResult#getInfo()
   */
  public String getInfo() {
    return formValidationResult_.toString();
  }

  /**
   * Returns the info of the verification result
   * 
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {

    return getInfo();
  }

  /**
   * Returns the sub result identified by the given name
   * 
   * @param name
   *          identifies the target subresult
   * 
   * @return the form or property sub result, or <code>null</code> if no
   *         property result with this name exists
   * 
   * @see iaik.server.modules.AdESVerificationResultImpl#getSubResult(java.lang.String)
   */
  public AdESVerificationResult getSubResult(String name) {
    AdESVerificationResult retVal = null;
    // A null name throws NullPointerException here. Only the name is upper-cased, so matching
    // against ALL ignores the caller's case.
    if (SignatureVerificationProfile.ALL.contains(name.toUpperCase())) {
      // A new wrapper is created on every call, so callers get distinct instances for the same
      // name.
      retVal = new CAdESFormVerificationResultImplementation(formValidationResult_
          .getFormSubResultByName(name));
    } else {
      // When several property results share the name, only the first one is wrapped.
      List propertyResults = formValidationResult_.getPropertyResultByName(name);
      if (propertyResults.isEmpty()) {
        // No property result with this name gives null rather than an empty result.
        return null;
      }
      retVal = new CAdESPropertyVerificationResultImplementation(
          (CAdESPropertyValidationResult) propertyResults.get(0));
    }
    return retVal;
  }

}
