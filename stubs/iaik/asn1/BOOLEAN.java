// Stand-in for the maker's ASN.1 library (outside code): ASN.1 BOOLEAN.
// Encoded as BouncyCastle's ASN1Boolean.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Primitive;

public class BOOLEAN extends ASN1Object {
  public static final BOOLEAN TRUE = new BOOLEAN(true);
  public static final BOOLEAN FALSE = new BOOLEAN(false);

  private final boolean value_;

  private BOOLEAN(boolean value) {
    super(ASN.BOOLEAN);
    value_ = value;
  }

  public Object getValue() {
    return Boolean.valueOf(value_);
  }

  public ASN1Primitive toASN1Primitive() {
    return ASN1Boolean.getInstance(value_);
  }
}
