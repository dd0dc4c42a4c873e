package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.smime.ess.SigningCertificateV2;

/**
 * Extension of the SigningCertificateV2 attribute which keeps the ASN.1 object
 * it was decoded from, so that the original encoding is preserved.
 */
public class SigningCertificateV2Impl extends SigningCertificateV2 {
  
  /**
   * Construct a SigningCertificateV2Impl.
   */
  public SigningCertificateV2Impl() {
    super(); 
  }

  /**
   * Construct a SigningCertificateV2Impl.
   * @param value the ASN.1 object to decode
   * @throws CodingException if the object cannot be decoded
   */
  public SigningCertificateV2Impl(ASN1Object value) throws CodingException {
    super(value);
  }

  /**
   * Decode the value and remember the given ASN.1 object.
   */
  public void decode(ASN1Object value) throws CodingException {
    // The object is stored before decoding so that toASN1Object can return the received encoding
    // unchanged.
    asn1Obj_ = value;
    super.decode(value);
  }

  /**
   * Return the decoded ASN.1 object if present, otherwise a newly built one.
   */
  public ASN1Object toASN1Object() {
    // Once decode has stored an object, it is returned as is; only without one is the encoding
    // rebuilt from the decoded fields.
    return asn1Obj_ != null ? asn1Obj_ : super.toASN1Object();
  }

  /**
   * The object as ASN1 Object.
   */
  private ASN1Object asn1Obj_;


}
