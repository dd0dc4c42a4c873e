// Stand-in for the maker's ASN.1 library (outside code): ASN.1 PrintableString, encoded by BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERPrintableString;

public class PrintableString extends ASN1String {
  public PrintableString(String value) {
    super(ASN.PrintableString, value);
  }

  public ASN1Primitive toASN1Primitive() {
    return new DERPrintableString(value_);
  }
}
