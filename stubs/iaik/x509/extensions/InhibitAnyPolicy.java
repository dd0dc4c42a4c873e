// Stand-in for the maker's X.509 library (outside code): the inhibit any-policy extension
// (2.5.29.54), an INTEGER of skip certificates. Parsed by BouncyCastle's ASN1Integer.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import org.bouncycastle.asn1.ASN1Integer;

public class InhibitAnyPolicy extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.54", "InhibitAnyPolicy");

  private int skipCerts_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      skipCerts_ = ASN1Integer.getInstance(obj.toASN1Primitive()).intValueExact();
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse InhibitAnyPolicy: " + e.getMessage());
    }
  }

  /** The number of certificates after which anyPolicy is no longer allowed. */
  public int getSkipCerts() {
    return skipCerts_;
  }
}
