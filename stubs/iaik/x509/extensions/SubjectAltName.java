// Stand-in for the maker's X.509 library (outside code): the subject alternative name extension
// (2.5.29.17); its value is checked by BouncyCastle's GeneralNames parser.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import org.bouncycastle.asn1.x509.GeneralNames;

public class SubjectAltName extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.17", "SubjectAltName");

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      GeneralNames.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse SubjectAltName: " + e.getMessage());
    }
  }
}
