// Stand-in for the maker's X.509 library (outside code): an extension with no registered class;
// it keeps its value undecoded. Plain data.
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public class UnknownExtension extends V3Extension {
  private final ObjectID oid_;
  private ASN1Object value_;

  public UnknownExtension(ObjectID oid) {
    oid_ = oid;
  }

  public ObjectID getObjectID() {
    return oid_;
  }

  public void init(ASN1Object obj) {
    value_ = obj;
  }

  public ASN1Object toASN1Object() {
    return value_;
  }
}
