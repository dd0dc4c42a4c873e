// Stand-in for the maker's AdES form validation library (outside code): whether one CAdES
// attribute is present, as plain data (the check is in FormValidation).
package iaik.formvalidation.results.cades;

public class CAdESPropertyValidationResult {
  private final String name_;
  private final String code_;
  private final String info_;

  public CAdESPropertyValidationResult(String name, String code, String info) {
    name_ = name;
    code_ = code;
    info_ = info;
  }

  /** VALID, INVALID, INCOMPLETE or INFO. */
  public String getResultCode() {
    return code_;
  }

  public String getResultName() {
    return name_;
  }

  public String getInfo() {
    return info_;
  }

  public String toString() {
    return name_ + ": " + code_ + " (" + info_ + ")";
  }
}
