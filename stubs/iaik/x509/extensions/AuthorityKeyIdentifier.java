// Stand-in for the maker's X.509 library (outside code): the authority key identifier extension
// (2.5.29.35), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

public class AuthorityKeyIdentifier extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.35", "AuthorityKeyIdentifier");

  private org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      aki_ = org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(obj.toASN1Primitive());
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse AuthorityKeyIdentifier: " + e.getMessage());
    }
  }

  /** The key identifier, or null when the extension carries none. */
  public byte[] getKeyIdentifier() {
    return aki_.getKeyIdentifierOctets();
  }
}
