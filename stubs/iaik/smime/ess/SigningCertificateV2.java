// Stand-in for the maker's S/MIME library (outside code): the ESS signing-certificate-v2
// attribute (RFC 5035), encoded and decoded by BouncyCastle.
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;

public class SigningCertificateV2 extends ESSAttributeValue {
  private static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.47", "signingCertificateV2");

  private org.bouncycastle.asn1.ess.SigningCertificateV2 value_;

  public SigningCertificateV2() {
  }

  public SigningCertificateV2(iaik.smime.ess.ESSCertIDv2[] certIDs) {
    ESSCertIDv2[] ids = new ESSCertIDv2[certIDs.length];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = certIDs[i].value_;
    }
    // Policies are never set here, so the encoding carries only the certs sequence. Decode still
    // accepts input that has policies, but this class offers no way to read them.
    value_ = new org.bouncycastle.asn1.ess.SigningCertificateV2(ids);
  }

  public SigningCertificateV2(ASN1Object value) throws CodingException {
    decode(value);
  }

  public void decode(ASN1Object value) throws CodingException {
    try {
      value_ = org.bouncycastle.asn1.ess.SigningCertificateV2.getInstance(value.toASN1Primitive());
    } catch (IllegalArgumentException e) {
      throw new CodingException("Invalid SigningCertificateV2: " + e.getMessage());
    }
  }

  public ObjectID getAttributeType() {
    return oid;
  }

  public ASN1Object toASN1Object() {
    return value_ == null ? null : DerCoder.convert(value_.toASN1Primitive());
  }
}
