// Stand-in for the maker's ASN.1 library (outside code): ASN.1 UNIString, encoded by BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUniversalString;

public class UNIString extends ASN1String {
  public UNIString(String value) {
    super(ASN.UNIString, value);
  }

  public ASN1Primitive toASN1Primitive() {
    return new DERUniversalString(value_.getBytes(java.nio.charset.Charset.forName("UTF-32BE")));
  }
}
