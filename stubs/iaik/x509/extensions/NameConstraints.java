// Stand-in for the maker's X.509 library (outside code): the name constraints extension
// (2.5.29.30); its value is kept as BouncyCastle parsed it.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

public class NameConstraints extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.30", "NameConstraints");

  private ASN1Object value_;

  public ObjectID getObjectID() {
    return oid;
  }

  public void init(ASN1Object obj) {
    value_ = obj;
  }

  public ASN1Object toASN1Object() {
    return value_;
  }
}
