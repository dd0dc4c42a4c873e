// Stand-in for the XML security library's XAdES form validation results (outside code): the XAdES
// form reached by a signature (B, T, LT, LTA) with the results of its qualifying properties, as
// plain data (the checks are made by the own ExtendedSignatureValidator).
package iaik.xml.crypto.xades.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XAdESFormValidationResult {
  private final String name_;
  private final String code_;
  private final List<XAdESPropertyValidationResult> properties_;
  private final Map<String, XAdESFormValidationResult> forms_;

  public XAdESFormValidationResult(String name, String code, List<XAdESPropertyValidationResult> properties,
      Map<String, XAdESFormValidationResult> forms) {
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
  public XAdESFormValidationResult getFormSubResultByName(String name) {
    return forms_ == null ? null : forms_.get(name.toUpperCase());
  }

  /** The results of the properties of that name; empty when there are none. */
  public List getPropertyResultByName(String name) {
    List<XAdESPropertyValidationResult> found = new ArrayList<>();
    for (XAdESPropertyValidationResult p : properties_) {
      if (p.getResultName().equalsIgnoreCase(name)) {
        found.add(p);
      }
    }
    return found;
  }

  public String toString() {
    StringBuilder b = new StringBuilder(name_ + ": " + code_);
    for (XAdESPropertyValidationResult p : properties_) {
      b.append(System.lineSeparator()).append("  ").append(p);
    }
    return b.toString();
  }
}
