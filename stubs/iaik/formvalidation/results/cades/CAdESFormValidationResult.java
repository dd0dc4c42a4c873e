// Stand-in for the maker's AdES form validation library (outside code): the CAdES form reached by
// a signer (B, T, LT, LTA) with the results of its attributes, as plain data (the check is in
// FormValidation).
package iaik.formvalidation.results.cades;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CAdESFormValidationResult {
  private final String name_;
  private final String code_;
  private final List<CAdESPropertyValidationResult> properties_;
  private final Map<String, CAdESFormValidationResult> forms_;

  public CAdESFormValidationResult(String name, String code,
      List<CAdESPropertyValidationResult> properties, Map<String, CAdESFormValidationResult> forms) {
    name_ = name;
    code_ = code;
    properties_ = properties;
    forms_ = forms;
  }

  /** VALID, INVALID, INCOMPLETE or INFO. */
  public String getResultCode() {
    return code_;
  }

  public String getResultName() {
    return name_;
  }

  /** The result for the form level of that name (B, T, LT, LTA), or null. */
  public CAdESFormValidationResult getFormSubResultByName(String name) {
    return forms_ == null ? null : forms_.get(name.toUpperCase());
  }

  /** The results of the attributes of that name; empty when there are none. */
  public List getPropertyResultByName(String name) {
    List<CAdESPropertyValidationResult> found = new ArrayList<>();
    for (CAdESPropertyValidationResult p : properties_) {
      if (p.getResultName().equalsIgnoreCase(name)) {
        found.add(p);
      }
    }
    return found;
  }

  public String toString() {
    StringBuilder b = new StringBuilder(name_ + ": " + code_);
    for (CAdESPropertyValidationResult p : properties_) {
      b.append(System.lineSeparator()).append("  ").append(p);
    }
    return b.toString();
  }
}
