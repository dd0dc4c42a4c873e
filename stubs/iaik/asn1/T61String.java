// Stand-in for the maker's ASN.1 library (outside code): ASN.1 T61String, encoded by BouncyCastle.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERT61String;

public class T61String extends ASN1String {
  public T61String(String value) {
    super(ASN.T61String, value);
  }

  public ASN1Primitive toASN1Primitive() {
    return new DERT61String(value_);
  }
}
