// Stand-in for the maker's X.509 library (outside code): the name constraints extension
// (2.5.29.30); its value is checked by BouncyCastle's NameConstraints parser.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

public class NameConstraints extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.30", "NameConstraints");

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      org.bouncycastle.asn1.x509.NameConstraints.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse NameConstraints: " + e.getMessage());
    }
  }
}
