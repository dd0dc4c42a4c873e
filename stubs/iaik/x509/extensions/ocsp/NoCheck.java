// Stand-in for the maker's X.509 library (outside code): the OCSP no check extension
// (1.3.6.1.5.5.7.48.1.5), whose value is NULL (checked by BouncyCastle's ASN1Null).
package iaik.x509.extensions.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import org.bouncycastle.asn1.ASN1Null;

public class NoCheck extends V3Extension {
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.5", "NoCheck");

  static {
    X509Extensions.register(oid, NoCheck.class);
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      ASN1Null.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("NoCheck must be NULL: " + e.getMessage());
    }
  }
}
