// Stand-in for the XML security library's XAdES form validation results (outside code): whether
// one qualifying property of a XAdES signature is there and holds, as plain data (the checks are
// made by the own ExtendedSignatureValidator).
package iaik.xml.crypto.xades.form;

public class XAdESPropertyValidationResult {
  private final String name_;
  private final String code_;
  private final String info_;

  public XAdESPropertyValidationResult(String name, String code, String info) {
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
