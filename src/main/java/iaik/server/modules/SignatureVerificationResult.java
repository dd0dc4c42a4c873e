/*
 * Describes the outcome for one signature: a name, text, named sub-results, the detailed
 * validation report, a category result code and the form result.
 */
package iaik.server.modules;

import iaik.esi.sva.validation.ValidationReport;
import iaik.server.ConfigurationException;

public interface SignatureVerificationResult {

  public static final Integer VALID = new Integer(0);
  public static final Integer INVALID = new Integer(1);
  public static final Integer INDETERMINATE = new Integer(2);
  
  public String getName();
  
  public String getInfo();
  
  public SignatureVerificationResult getSubResult(String subResultName);
  
  public ValidationReport getDetailedExtendedReport();
  
  /**
   * Callers using this interface must handle ConfigurationException;
   * SignatureVerificationResultImplementation narrows the clause away, so its callers need not.
   */
  public ResultCode getResultCode() throws ConfigurationException;
  
  public AdESFormVerificationResult getFormVerificationResult();
  
}
