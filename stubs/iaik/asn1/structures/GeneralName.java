// Stand-in for the maker's ASN.1 library (outside code): an X.509 GeneralName, handed on to
// BouncyCastle's GeneralName. URIs and other text names are Strings, directory names are Names.
package iaik.asn1.structures;

import java.io.IOException;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1String;

public class GeneralName {
  public static final int directoryName = 4;
  public static final int uniformResourceIdentifier = 6;

  private final org.bouncycastle.asn1.x509.GeneralName name_;

  public GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
    name_ = name;
  }

  public int getType() {
    return name_.getTagNo();
  }

  public Object getName() {
    if (name_.getTagNo() == directoryName) {
      try {
        return new Name(new X500Principal(name_.getName().toASN1Primitive().getEncoded()));
      } catch (IOException e) {
        throw new IllegalArgumentException(e);
      }
    }
    return name_.getName() instanceof ASN1String ? ((ASN1String) name_.getName()).getString()
        : name_.getName();
  }

  /** The names of a BouncyCastle GeneralNames, or null for null. */
  public static GeneralName[] of(org.bouncycastle.asn1.x509.GeneralNames names) {
    if (names == null) {
      return null;
    }
    org.bouncycastle.asn1.x509.GeneralName[] n = names.getNames();
    GeneralName[] result = new GeneralName[n.length];
    for (int i = 0; i < n.length; i++) {
      result[i] = new GeneralName(n[i]);
    }
    return result;
  }

  public String toString() {
    return getName().toString();
  }
}
