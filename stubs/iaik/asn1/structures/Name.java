// Stand-in for the maker's ASN.1 library (outside code): an X.500 distinguished name, handed on
// to the JDK's X500Principal.
package iaik.asn1.structures;

import java.security.Principal;
import javax.security.auth.x500.X500Principal;

public class Name implements Principal {
  private final X500Principal principal_;

  public Name(X500Principal principal) {
    principal_ = principal;
  }

  /** The name in RFC 2253 form: the same string for the same encoded name every time. */
  public String getRFC2253String() throws iaik.utils.RFC2253NameParserException {
    return principal_.getName(X500Principal.RFC2253);
  }

  public byte[] getEncoded() {
    return principal_.getEncoded();
  }

  public String getName() {
    return principal_.getName(X500Principal.RFC2253);
  }

  public boolean equals(Object other) {
    return other instanceof Name && principal_.equals(((Name) other).principal_);
  }

  public int hashCode() {
    return principal_.hashCode();
  }

  public String toString() {
    return getName();
  }
}
