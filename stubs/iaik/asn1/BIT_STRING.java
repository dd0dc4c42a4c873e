// Stand-in for the maker's ASN.1 library (outside code): ASN.1 BIT STRING, handed on to
// BouncyCastle's bit string.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;

public class BIT_STRING extends ASN1Object {
  private final ASN1BitString bits_;

  BIT_STRING(ASN1BitString bits) {
    super(ASN.BIT_STRING);
    bits_ = bits;
  }

  public Object getValue() {
    return bits_.getBytes();
  }

  /** The bits as a string of '0' and '1', the first bit first, without the unused bits. */
  public String getBinaryString() {
    byte[] bytes = bits_.getBytes();
    int length = bytes.length * 8 - bits_.getPadBits();
    StringBuilder sb = new StringBuilder(length);
    for (int i = 0; i < length; i++) {
      sb.append((bytes[i / 8] & (0x80 >> (i % 8))) != 0 ? '1' : '0');
    }
    return sb.toString();
  }

  public ASN1Primitive toASN1Primitive() {
    return bits_.toASN1Primitive();
  }
}
