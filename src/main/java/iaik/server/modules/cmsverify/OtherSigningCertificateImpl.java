package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.AttributeValue;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;

import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ess.OtherSigningCertificate;

/**
 * The OtherSigningCertificate attribute (1.2.840.113549.1.9.16.2.19): the hash of the signer
 * certificate with any hash algorithm.
 */
public class OtherSigningCertificateImpl extends AttributeValue {

  public static final ObjectID oid = new ObjectID(
      "1.2.840.113549.1.9.16.2.19", "OtherSigningCertificate");

  static {
    // Signer infos decode the attribute of this type with this class.
    Attribute.register(oid, OtherSigningCertificateImpl.class);
  }

  protected ASN1Object value_;

  protected OtherCertID[] certIDs_;

  public OtherSigningCertificateImpl() {
  }

  public void decode(ASN1Object value) throws CodingException {
    try {
      certIDs_ = OtherSigningCertificate.getInstance(value.toASN1Primitive())
          .getCerts();
    } catch (RuntimeException e) {
      throw new CodingException("Invalid OtherSigningCertificate: "
          + e.getMessage());
    }
    value_ = value;
  }

  public ObjectID getAttributeType() {
    return oid;
  }

  public ASN1Object toASN1Object() {
    return value_;
  }

  /**
   * Tells whether the first certificate hash of the attribute is the hash of the given
   * certificate.
   * 
   * @exception NoSuchAlgorithmException
   *              if the hash algorithm of the attribute is not available
   */
  public boolean isSignerCertificate(X509Certificate certificate)
      throws NoSuchAlgorithmException {
    if (certIDs_ == null || certIDs_.length == 0) {
      return false;
    }
    OtherCertID certID = certIDs_[0];
    MessageDigest digest = MessageDigest.getInstance(certID.getAlgorithmHash()
        .getAlgorithm().getId());
    try {
      return Arrays.equals(digest.digest(certificate.getEncoded()), certID
          .getCertHash());
    } catch (CertificateEncodingException e) {
      return false;
    }
  }
}
