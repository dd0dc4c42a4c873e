// Stand-in for the maker's X.509 library (outside code): the key usage extension (2.5.29.15).
// Its value is a BIT_STRING, BouncyCastle's bit string.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

public class KeyUsage extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");

  private ASN1Object value_;

  public void init(ASN1Object obj) {
    value_ = obj;
  }

  /** Whether the usage of the mask (1 &lt;&lt; bit number, digitalSignature = 1) is set. */
  public boolean isSet(int usage) {
    String bits = ((BIT_STRING) value_).getBinaryString();
    int bit = Integer.numberOfTrailingZeros(usage);
    return bit < bits.length() && bits.charAt(bit) == '1';
  }
}
