// Stand-in for the maker's ASN.1 library (outside code): an AccessDescription of an authority
// information access extension, handed on to BouncyCastle's AccessDescription.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public class AccessDescription {
  private final org.bouncycastle.asn1.x509.AccessDescription ad_;

  public AccessDescription(org.bouncycastle.asn1.x509.AccessDescription ad) {
    ad_ = ad;
  }

  public ObjectID getAccessMethod() {
    return new ObjectID(ad_.getAccessMethod().getId());
  }

  public GeneralName getAccessLocation() {
    return new GeneralName(ad_.getAccessLocation());
  }
}
