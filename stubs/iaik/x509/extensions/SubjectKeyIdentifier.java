// Stand-in for the maker's X.509 library (outside code): the subject key identifier extension
// (2.5.29.14), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;

public class SubjectKeyIdentifier extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.14", "SubjectKeyIdentifier");

  private byte[] keyIdentifier_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      keyIdentifier_ = org.bouncycastle.asn1.x509.SubjectKeyIdentifier
          .getInstance(obj.toASN1Primitive()).getKeyIdentifier();
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse SubjectKeyIdentifier: " + e.getMessage());
    }
  }

  /** The key identifier. */
  public byte[] get() {
    return keyIdentifier_;
  }
}
