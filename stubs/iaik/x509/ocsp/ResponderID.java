// Stand-in for the maker's OCSP library (outside code): the ResponderID of an OCSP response, by
// name or by the SHA-1 hash of the responder's key.
// Handed on to BouncyCastle's ResponderID and the JDK's MessageDigest.
package iaik.x509.ocsp;

import iaik.asn1.structures.Name;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class ResponderID {
  private final org.bouncycastle.asn1.ocsp.ResponderID id_;

  ResponderID(ASN1Primitive id) {
    id_ = org.bouncycastle.asn1.ocsp.ResponderID.getInstance(id);
  }

  /** The responder's name, or null when the responder is named by its key hash. */
  public Name getName() {
    if (id_.getName() == null) {
      return null;
    }
    try {
      return new Name(new X500Principal(id_.getName().getEncoded()));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Whether this id names the certificate's subject or the hash of its key. */
  public boolean isResponderIdFor(X509Certificate cert) throws NoSuchAlgorithmException {
    if (id_.getName() != null) {
      return new X500Principal(getName().getEncoded()).equals(cert.getSubjectX500Principal());
    }
    byte[] key = SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded())
        .getPublicKeyData().getBytes();
    return Arrays.equals(id_.getKeyHash(), MessageDigest.getInstance("SHA-1").digest(key));
  }
}
