// Stand-in for the maker's X.509 library (outside code): the library's own class for the public
// authority identifier extension, which CertificateUtils also accepts. Its code string is the
// identifier string of the extension value. The value is decoded by BouncyCastle (DerCoder).
package iaik.x509.extensions.priv;

import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1String;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

public class PublicAuthorityIdentifier extends V3Extension {
  public static final ObjectID oid = new ObjectID("1.2.40.0.10.1.1.1", "PublicAuthorityIdentifier");

  private ASN1Object value_;

  public void init(ASN1Object obj) {
    value_ = obj;
  }

  public String getCodeString() {
    return value_ instanceof ASN1String ? (String) value_.getValue() : null;
  }
}
