// Stand-in for the maker's CMS library (outside code): the content-type attribute (RFC 5652).
// Its value is an ObjectID, encoded by BouncyCastle.
package iaik.cms.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;

public class CMSContentType extends AttributeValue {
  private final ObjectID contentType_;

  public CMSContentType(ObjectID contentType) {
    contentType_ = contentType;
  }

  public ObjectID getAttributeType() {
    return ObjectID.contentType;
  }

  public ASN1Object toASN1Object() {
    return contentType_;
  }
}
