// Stand-in for the maker's ASN.1 library (outside code): ASN.1 BMPString, encoded by BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBMPString;

public class BMPString extends ASN1String {
  public BMPString(String value) {
    super(ASN.BMPString, value);
  }

  public ASN1Primitive toASN1Primitive() {
    return new DERBMPString(value_);
  }
}
