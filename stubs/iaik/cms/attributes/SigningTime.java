// Stand-in for the maker's CMS library (outside code): the signing-time attribute (RFC 5652),
// encoded as BouncyCastle's Time (UTCTime up to 2049, GeneralizedTime after).
package iaik.cms.attributes;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import java.util.Date;
import org.bouncycastle.asn1.cms.Time;

public class SigningTime extends AttributeValue {
  private final Date date_;

  public SigningTime(Date date) {
    date_ = date;
  }

  public ObjectID getAttributeType() {
    return ObjectID.signingTime;
  }

  public ASN1Object toASN1Object() {
    return DerCoder.convert(new Time(date_).toASN1Primitive());
  }
}
