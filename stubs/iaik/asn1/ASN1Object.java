// Stand-in for the maker's ASN.1 library (outside code): an ASN.1 value. Each value knows its
// BouncyCastle form, which does the encoding; a value of a type without a class of its own keeps
// that form as its value.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Object {
  protected ASN asnType;
  private ASN1Primitive primitive_;

  protected ASN1Object(ASN asnType) {
    this.asnType = asnType;
  }

  ASN1Object(ASN1Primitive primitive) {
    this(ASN.UNKNOWN);
    primitive_ = primitive;
  }

  public Object getValue() {
    return primitive_;
  }

  public ASN getAsnType() {
    return asnType;
  }

  public boolean isA(ASN type) {
    return asnType.equals(type);
  }

  /** The BouncyCastle form of this value. */
  public ASN1Primitive toASN1Primitive() {
    return primitive_;
  }

  public boolean equals(Object other) {
    return other instanceof ASN1Object
        && toASN1Primitive().equals(((ASN1Object) other).toASN1Primitive());
  }

  public int hashCode() {
    return toASN1Primitive().hashCode();
  }

  public String toString() {
    return String.valueOf(getValue());
  }
}
