package iaik.server.modules.cmsverify;

import iaik.formvalidation.results.cades.CAdESPropertyValidationResult;
import iaik.server.modules.AdESVerificationResult;
import iaik.server.modules.AdESVerificationResultImpl;

import java.util.List;

/**
 * Result of verifying a single CAdES property
 */
public class CAdESPropertyVerificationResultImplementation extends
    AdESVerificationResultImpl implements CAdESPropertyVerificationResult {

  private CAdESPropertyValidationResult propertyVerification_;

  /**
   * 
   * @param result
   *          the wrapped property validation result
   */
  CAdESPropertyVerificationResultImplementation(
      CAdESPropertyValidationResult result) {
    // Used by the form result to wrap a single property result.
    propertyVerification_ = result;
  }

  public CAdESPropertyVerificationResultImplementation(List propertyResultByName) {

    // An empty list leaves the wrapped result null. Otherwise only the first element is kept.
    if (propertyResultByName.size() > 0) {
      this.propertyVerification_ = (CAdESPropertyValidationResult) propertyResultByName
          .get(0);
    }
  }

  /**
   * @return the status
   */
  public String getStatus() {
    return propertyVerification_.getResultCode();
  }

  /**
   * Returns the name of the verification result
   * 
   * @see iaik.server.modules.AdESVerificationResult#getName()
   */
  public String getName() {
    return propertyVerification_.getResultName();
  }

  /**
   * Return the verification information
   * 
   * @return the verification information
   * 
   * @see iaik.server.modules.AdESVerificationResult#getInfo()
   */
  public String getInfo() {
    return propertyVerification_.getInfo();
  }
  
  /**
   * Returns the info of the verification result
   * 
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {

    return propertyVerification_.getInfo();
  }

  /**
   * Returns a unique identifier for the type of result (the status)
   * 
   * @return the identifier
   * 
   * @see iaik.server.modules.AdESVerificationResult#getResultCode()
   */
  public Integer getResultCode() {
    // Uses the same string-to-integer table as the form result.
    return (Integer) stringToCodeMap_.get(propertyVerification_.getResultCode());
  }

  /**
   * There are no subresults available from this class. Returns always
   * <code>this</code>.
   * 
   * 
   * @see iaik.server.modules.AdESVerificationResultImpl#getSubResult(java.lang.String)
   */
  public AdESVerificationResult getSubResult(String name) {
    // The name is ignored, so any name, including null, returns this same object.
    return this;
  }
}
