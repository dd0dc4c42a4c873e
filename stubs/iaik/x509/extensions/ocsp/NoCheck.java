// Stand-in for the maker's X.509 library (outside code): the OCSP no check extension
// (1.3.6.1.5.5.7.48.1.5), whose value is NULL.
// Plain data (the value is kept as decoded by BouncyCastle).
package iaik.x509.extensions.ocsp;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509Extensions;

public class NoCheck extends V3Extension {
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.5", "NoCheck");

  static {
    X509Extensions.register(oid, NoCheck.class);
  }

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
