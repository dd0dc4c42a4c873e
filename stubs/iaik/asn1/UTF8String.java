// Stand-in for the maker's ASN.1 library (outside code): ASN.1 UTF8String, encoded by BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTF8String;

public class UTF8String extends ASN1String {
  public UTF8String(String value) {
    super(ASN.UTF8String, value);
  }

  public ASN1Primitive toASN1Primitive() {
    return new DERUTF8String(value_);
  }
}
