// Stand-in for the maker's X.509 library (outside code): the extended key usage extension
// (2.5.29.37), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class ExtendedKeyUsage extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.37", "ExtendedKeyUsage");

  /** id-kp-OCSPSigning. */
  public static final ObjectID ocspSigning = new ObjectID("1.3.6.1.5.5.7.3.9", "OCSPSigning");

  private ObjectID[] purposes_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      KeyPurposeId[] ids = org.bouncycastle.asn1.x509.ExtendedKeyUsage
          .getInstance(obj.toASN1Primitive()).getUsages();
      purposes_ = new ObjectID[ids.length];
      for (int i = 0; i < ids.length; i++) {
        purposes_[i] = new ObjectID(ids[i].getId());
      }
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse ExtendedKeyUsage: " + e.getMessage());
    }
  }

  /** The key purposes. */
  public ObjectID[] getKeyPurposeIDs() {
    return purposes_;
  }
}
