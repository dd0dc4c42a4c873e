// Stand-in for the maker's S/MIME library (outside code): the ESS signing-certificate attribute
// (RFC 2634), encoded by BouncyCastle.
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSequence;

public class SigningCertificate extends ESSAttributeValue {
  private static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.12", "signingCertificate");

  private final org.bouncycastle.asn1.ess.SigningCertificate value_;

  public SigningCertificate(ESSCertID[] certIDs) {
    ASN1EncodableVector certs = new ASN1EncodableVector();
    for (ESSCertID id : certIDs) {
      certs.add(id.value_);
    }
    // This builds SEQUENCE { SEQUENCE OF ESSCertID } only, so the optional policies field is never
    // encoded.
    value_ = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(
        new DERSequence(new DERSequence(certs)));
  }

  public ObjectID getAttributeType() {
    return oid;
  }

  public ASN1Object toASN1Object() {
    return DerCoder.convert(value_.toASN1Primitive());
  }
}
