// Stand-in for the maker's ASN.1 library (outside code): the ASN.1 string types; the value is the
// Java string. Its subclasses are encoded by BouncyCastle.
package iaik.asn1;

public abstract class ASN1String extends ASN1Object {
  protected final String value_;

  protected ASN1String(ASN asnType, String value) {
    super(asnType);
    value_ = value;
  }

  public Object getValue() {
    return value_;
  }
}
