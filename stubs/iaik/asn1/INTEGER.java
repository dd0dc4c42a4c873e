// Stand-in for the maker's ASN.1 library (outside code): ASN.1 INTEGER; its value is a BigInteger.
// Encoded as BouncyCastle's ASN1Integer.
package iaik.asn1;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

public class INTEGER extends ASN1Object {
  private final BigInteger value_;

  public INTEGER(BigInteger value) {
    super(ASN.INTEGER);
    value_ = value;
  }

  public Object getValue() {
    return value_;
  }

  public ASN1Primitive toASN1Primitive() {
    return new ASN1Integer(value_);
  }
}
