/*
 * Holds a validation report and an optional form result, and derives everything else from these
 * two. getResultCode picks a category class from the report's status and passes the sub-status on.
 * getInfo joins the form text and the report text, and toString returns getInfo. Subclasses supply
 * getSubResult.
 */
package iaik.server.modules;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pki.utils.Constants;

/**
 * Both fields stay null when the no-argument constructor is used. The report must be set through
 * its setter before the getters are called; without a form result getName answers null.
 */
public abstract class SignatureVerificationResultImplementation
    implements SignatureVerificationResult {

  protected ValidationReport sigValReport_;
  protected AdESFormVerificationResult formVerificationResult_;
  
  protected SignatureVerificationResultImplementation(
      ValidationReport sigValReport, 
      AdESFormVerificationResult formVerificationResult ) {
    this.sigValReport_ = sigValReport;
    this.formVerificationResult_ = formVerificationResult;
  }

  protected SignatureVerificationResultImplementation() {
  }
  
  public String getName() {
    return formVerificationResult_ == null ? null : formVerificationResult_.getName();
  }
  
  public String getInfo() {
    // 4096 is only the starting capacity; the builder grows for longer reports.
    StringBuilder builder = new StringBuilder(4096);
    builder.append("Form Result:");
    builder.append(Constants.LINE_SEPARATOR);
    // With no form result, StringBuilder.append writes the text null under the heading.
    builder.append(formVerificationResult_ == null ? null : formVerificationResult_.getInfo());
    builder.append(Constants.LINE_SEPARATOR);
    builder.append("Extended Result:");
    builder.append(Constants.LINE_SEPARATOR);
    // An unset report throws NullPointerException here, so toString fails in the same way.
    builder.append(sigValReport_.toString());
    builder.append(Constants.LINE_SEPARATOR);
    return builder.toString();
  }

  public abstract SignatureVerificationResult getSubResult(String subResultName);
  
  /**
   * Builds a new object on each call. TOTAL_PASSED maps to the valid class, TOTAL_FAILED to the
   * invalid class, and any other status to the indeterminate class; the error class is never
   * chosen. For example, TOTAL_FAILED with HASH_FAILURE gives code 1, and an unlisted sub-status
   * throws IllegalArgumentException.
   */
  public ResultCode getResultCode() {
    
    ResultCode retVal; 
    
    if (sigValReport_.getStatus().equals(SVAConstants.Status.TOTAL_PASSED)) {
      retVal = new ResultCodeValidImplementation(sigValReport_.getSubStatus());
    } else if (sigValReport_.getStatus().equals(SVAConstants.Status.TOTAL_FAILED)) {
      retVal = new ResultCodeInvalidImplementation(sigValReport_.getSubStatus());
    } else {
      retVal = new ResultCodeIndeterminateImplementation(sigValReport_.getSubStatus());
    } 
      
    return retVal;
    
    
  }
  
  public AdESFormVerificationResult getFormVerificationResult() {
    return formVerificationResult_;
  }
  
  public void setAdESFormVerificationResult(AdESFormVerificationResult formVerificationResult) {
    this.formVerificationResult_ = formVerificationResult; 
  }

  public void setSigValReport(ValidationReport report) {
    this.sigValReport_ = report;
  }
  
  public ValidationReport getDetailedExtendedReport() {
    return this.sigValReport_;
  }
  
  public String toString() {
    return getInfo();
  }
 
}
