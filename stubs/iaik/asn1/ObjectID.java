// Stand-in for the maker's ASN.1 library (outside code): an ASN.1 OBJECT IDENTIFIER with an
// optional readable name; equal by its dotted form. Encoded as BouncyCastle's ASN1ObjectIdentifier.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class ObjectID extends ASN1Object {
  public static final ObjectID cms_data = new ObjectID("1.2.840.113549.1.7.1", "data");
  public static final ObjectID cms_signedData = new ObjectID("1.2.840.113549.1.7.2", "signedData");
  public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "contentType");
  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5", "signingTime");
  /** id-qt-cps, the CPS pointer policy qualifier. */
  public static final ObjectID id_pkix_cps = new ObjectID("1.3.6.1.5.5.7.2.1", "id-qt-cps");
  /** id-qt-unotice, the user notice policy qualifier. */
  public static final ObjectID id_pkix_unotice = new ObjectID("1.3.6.1.5.5.7.2.2", "id-qt-unotice");
  /** id-ad-ocsp, the OCSP responder access method of the authority information access. */
  public static final ObjectID ocsp = new ObjectID("1.3.6.1.5.5.7.48.1", "ocsp");

  private final String id_;
  private final String name_;

  public ObjectID(String id) {
    this(id, null);
  }

  public ObjectID(String id, String name) {
    super(ASN.ObjectID);
    id_ = id;
    name_ = name;
  }

  /** The object identifier of the dotted form. */
  public static ObjectID getObjectID(String id) {
    return new ObjectID(id);
  }

  public String getID() {
    return id_;
  }

  public String getName() {
    return name_ != null ? name_ : id_;
  }

  public Object getValue() {
    return id_;
  }

  public ASN1Primitive toASN1Primitive() {
    return new ASN1ObjectIdentifier(id_);
  }

  public boolean equals(Object other) {
    return other instanceof ObjectID && ((ObjectID) other).id_.equals(id_);
  }

  public int hashCode() {
    return id_.hashCode();
  }

  public String toString() {
    return getName();
  }
}
