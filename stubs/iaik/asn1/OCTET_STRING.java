// Stand-in for the maker's ASN.1 library (outside code): ASN.1 OCTET STRING; its value is a byte[].
// Encoded as BouncyCastle's DEROctetString.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class OCTET_STRING extends ASN1Object {
  private final byte[] value_;

  public OCTET_STRING(byte[] value) {
    super(ASN.OCTET_STRING);
    value_ = value;
  }

  public Object getValue() {
    return value_;
  }

  public ASN1Primitive toASN1Primitive() {
    return new DEROctetString(value_);
  }
}
