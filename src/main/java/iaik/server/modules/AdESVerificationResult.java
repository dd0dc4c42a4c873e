/*
 * Describes a nested verification result: a numeric code, a name, free text, and sub-results
 * reached by a path string.
 */
package iaik.server.modules;

import java.util.HashMap;

public interface AdESVerificationResult {

  public static final Integer CODE_VALID = new Integer(0);
  public static final Integer CODE_INVALID = new Integer(1);
  public static final Integer CODE_INCOMPLETE = new Integer(2);
  public static final Integer CODE_INFO = new Integer(3);
  
  /**
   * Keys are the exact upper-case names, so lookups are case-sensitive. A lookup returns the same
   * Integer instances as the constants above, and returns null for a name such as "valid".
   */
  @SuppressWarnings("serial")
  public static final HashMap stringToCodeMap_ = new HashMap() {
    {  
      put("VALID", CODE_VALID);
      put("INVALID", CODE_INVALID);
      put("INCOMPLETE", CODE_INCOMPLETE);
      put("INFO", CODE_INFO);
    }
  };
  
  public Integer getResultCode();
  
  public String getName();
  
  public String getInfo();
  
  public AdESVerificationResult getSubResult(String propertyVerificationResultPath);
  
}
