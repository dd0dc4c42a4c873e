// Stand-in for the maker's X.509 library (outside code): the authority information access
// extension (1.3.6.1.5.5.7.1.1), parsed by BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import java.util.Enumeration;
import java.util.Vector;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;

public class AuthorityInfoAccess extends V3Extension {
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");

  static {
    X509Extensions.register(oid, AuthorityInfoAccess.class);
  }

  private final Vector<AccessDescription> descriptions_ = new Vector<>();

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      for (org.bouncycastle.asn1.x509.AccessDescription ad
          : AuthorityInformationAccess.getInstance(obj.toASN1Primitive()).getAccessDescriptions()) {
        descriptions_.add(new AccessDescription(ad));
      }
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Bad authority information access: " + e.getMessage());
    }
  }

  /** The access descriptions, each an iaik.asn1.structures.AccessDescription. */
  public Enumeration getAccessDescriptions() {
    return descriptions_.elements();
  }
}
