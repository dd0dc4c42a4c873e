// Stand-in for the maker's ASN.1 library (outside code): the ASN.1 NULL value.
// Encoded as BouncyCastle's DERNull.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;

public class NULL extends ASN1Object {
  public NULL() {
    super(ASN.NULL);
  }

  public Object getValue() {
    return null;
  }

  public ASN1Primitive toASN1Primitive() {
    return DERNull.INSTANCE;
  }
}
