// Stand-in for the maker's PKCS#11 wrapper library (outside code): a boolean attribute of a token
// object. Plain data; the value is found out by the provider stand-in (IAIKPkcs11).
package iaik.pkcs.pkcs11.objects;

public class BooleanAttribute {
  private final Boolean value_;

  public BooleanAttribute(Boolean value) {
    value_ = value;
  }

  public Boolean getBooleanValue() {
    return value_;
  }
}
