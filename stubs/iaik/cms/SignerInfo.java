// Stand-in for the maker's CMS library (outside code): one signer of a SignedData; handed on to
// BouncyCastle's SignerInfoGenerator, which digests the content and adds the message digest to
// the given signed attributes. The signature over the signed attributes comes from the
// SecurityProvider. A signer read from a SignedDataStream hands on to BouncyCastle's
// SignerInformation, verified against the content digest the SignedDataStream computed.
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AttributeValue;
import iaik.x509.X509Certificate;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Serves two roles. A signer built with the public constructor becomes, through toGenerator, a
 * BouncyCastle SignerInfoGenerator. Its signed attributes are the caller's attributes plus a
 * message-digest attribute. Its signature comes from the SecurityProvider, over the encoded
 * attributes that the generator streams into a buffer. A signer built by the package constructor
 * wraps a parsed SignerInformation and its position among the signers, and its attribute getters
 * convert BouncyCastle attributes to iaik ones. verifySignature works only after the content has
 * been read through the owning SignedDataStream: it reparses the whole encoding with that stream's
 * digest and verifies the signer at the same index.
 */
public class SignerInfo {
  private final IssuerAndSerialNumber signer_;
  private final AlgorithmID digestAlgorithm_;
  private final AlgorithmID signatureAlgorithm_;
  private final PrivateKey privateKey_;
  private SecurityProvider securityProvider_;
  private Attribute[] signedAttributes_ = new Attribute[0];

  public SignerInfo(IssuerAndSerialNumber signer, AlgorithmID digestAlgorithm,
      AlgorithmID signatureAlgorithm, PrivateKey privateKey) {
    signer_ = signer;
    digestAlgorithm_ = digestAlgorithm;
    signatureAlgorithm_ = signatureAlgorithm;
    privateKey_ = privateKey;
  }

  public void setSecurityProvider(SecurityProvider securityProvider) {
    securityProvider_ = securityProvider;
  }

  public void setSignedAttributes(Attribute[] attributes) {
    signedAttributes_ = attributes;
  }

  /** BouncyCastle's generator for this signer; the SignedData's provider serves if none is set. */
  SignerInfoGenerator toGenerator(SecurityProvider fallback)
      throws OperatorCreationException, CertificateEncodingException, IOException {
    final SecurityProvider provider = securityProvider_ != null ? securityProvider_ : fallback;
    ContentSigner signer = new ContentSigner() {
      private final ByteArrayOutputStream signedAttributes = new ByteArrayOutputStream();

      public AlgorithmIdentifier getAlgorithmIdentifier() {
        return signatureAlgorithm_.toAlgorithmIdentifier();
      }

      public OutputStream getOutputStream() {
        return signedAttributes;
      }

      public byte[] getSignature() {
        try {
          return provider.signSignedAttributes(signatureAlgorithm_, digestAlgorithm_, privateKey_,
              signedAttributes.toByteArray());
        } catch (GeneralSecurityException e) {
          throw new RuntimeOperatorException("Cannot create the signature value: " + e.getMessage(), e);
        }
      }
    };
    CMSAttributeTableGenerator signedAttributes = parameters -> {
      ASN1EncodableVector v = new ASN1EncodableVector();
      for (Attribute a : signedAttributes_) {
        ASN1EncodableVector values = new ASN1EncodableVector();
        for (ASN1Object value : a.getValue()) {
          values.add(value.toASN1Primitive());
        }
        v.add(new org.bouncycastle.asn1.cms.Attribute(
            new ASN1ObjectIdentifier(a.getType().getID()), new DERSet(values)));
      }
      v.add(new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.messageDigest,
          new DERSet(new DEROctetString((byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST)))));
      return new AttributeTable(v);
    };
    return new SignerInfoGeneratorBuilder(
            new JcaDigestCalculatorProviderBuilder().setProvider(SecurityProvider.BC).build(),
            algorithm -> algorithm)
        .setContentDigest(digestAlgorithm_.toAlgorithmIdentifier())
        .setSignedAttributeGenerator(signedAttributes)
        .build(signer, new X509CertificateHolder(signer_.getCertificate().getEncoded()));
  }

  // Verify side: a signer read from a SignedDataStream (BouncyCastle's SignerInformation). The
  // content digest comes from the SignedDataStream, which hashed the content while it was read.
  private SignerInformation info_;
  private SignedDataStream signedData_;
  private int index_;

  SignerInfo(SignerInformation info, SignedDataStream signedData, int index) {
    this(null, new AlgorithmID(new ObjectID(info.getDigestAlgOID())),
        new AlgorithmID(new ObjectID(info.getEncryptionAlgOID())), null);
    info_ = info;
    signedData_ = signedData;
    index_ = index;
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm_;
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm_;
  }

  public CertificateIdentifier getSignerIdentifier() {
    return new CertificateIdentifier(info_.getSID());
  }

  public byte[] getSignatureValue() {
    return info_.getSignature();
  }

  /** The signed attributes, or null when there are none. */
  public Attribute[] getSignedAttributes() {
    return attributes(info_.getSignedAttributes());
  }

  /** The unsigned attributes, or null when there are none. */
  public Attribute[] getUnsignedAttributes() {
    return attributes(info_.getUnsignedAttributes());
  }

  public Attribute getSignedAttribute(ObjectID type) {
    return attribute(info_.getSignedAttributes(), type);
  }

  public Attribute getUnsignedAttribute(ObjectID type) {
    return attribute(info_.getUnsignedAttributes(), type);
  }

  /** The signed attribute of that type decoded by its registered class; null if absent or unregistered. */
  public AttributeValue getSignedAttributeValue(ObjectID type) throws CMSException {
    Attribute attribute = getSignedAttribute(type);
    try {
      return attribute == null ? null : attribute.getAttributeValue();
    } catch (CodingException e) {
      throw new CMSException("Can't decode attribute " + type + ": " + e.getMessage());
    }
  }

  /**
   * Whether the ESS signing-certificate attribute (v2, else v1) names the certificate by its
   * hash; true when the signer has neither.
   */
  public boolean isSignerCertificate(X509Certificate certificate) throws CMSException {
    try {
      byte[] encoding = certificate.getEncoded();
      org.bouncycastle.asn1.cms.AttributeTable table = info_.getSignedAttributes();
      org.bouncycastle.asn1.cms.Attribute v2 = table == null ? null
          : table.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
      if (v2 != null) {
        org.bouncycastle.asn1.ess.ESSCertIDv2 id = org.bouncycastle.asn1.ess.SigningCertificateV2
            .getInstance(v2.getAttrValues().getObjectAt(0)).getCerts()[0];
        return Arrays.equals(id.getCertHash(), MessageDigest.getInstance(
            id.getHashAlgorithm().getAlgorithm().getId(), SecurityProvider.BC).digest(encoding));
      }
      org.bouncycastle.asn1.cms.Attribute v1 = table == null ? null
          : table.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
      if (v1 != null) {
        org.bouncycastle.asn1.ess.ESSCertID id = org.bouncycastle.asn1.ess.SigningCertificate
            .getInstance(v1.getAttrValues().getObjectAt(0)).getCerts()[0];
        return Arrays.equals(id.getCertHash(),
            MessageDigest.getInstance("SHA-1", SecurityProvider.BC).digest(encoding));
      }
      return true;
    } catch (GeneralSecurityException | RuntimeException e) {
      throw new CMSException("Can't check the signing certificate attribute: " + e.getMessage());
    }
  }

  /**
   * Verifies the message digest against the digest of the content read and the signature value
   * with the key.
   *
   * @throws InvalidContentHashException if the content digest does not match
   */
  public boolean verifySignature(PublicKey key) throws SignatureException {
    byte[] digest = signedData_.getDigest(digestAlgorithm_);
    if (digest == null) {
      throw new SignatureException("The content was not hashed with " + digestAlgorithm_);
    }
    try {
      CMSSignedData withDigest = new CMSSignedData(Collections.singletonMap(
          new ASN1ObjectIdentifier(digestAlgorithm_.getAlgorithm().getID()), digest),
          signedData_.encoding_);
      SignerInformation signer = new ArrayList<>(withDigest.getSignerInfos().getSigners()).get(index_);
      return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(SecurityProvider.BC).build(key));
    } catch (CMSSignerDigestMismatchException e) {
      throw new InvalidContentHashException(e.getMessage());
    } catch (org.bouncycastle.cms.CMSException | OperatorCreationException | RuntimeException e) {
      throw new SignatureException("Signature does not verify: " + e.getMessage(), e);
    }
  }

  private static Attribute[] attributes(org.bouncycastle.asn1.cms.AttributeTable table) {
    if (table == null) {
      return null;
    }
    ASN1EncodableVector v = table.toASN1EncodableVector();
    Attribute[] attributes = new Attribute[v.size()];
    for (int i = 0; i < attributes.length; i++) {
      attributes[i] = convert(org.bouncycastle.asn1.cms.Attribute.getInstance(v.get(i)));
    }
    return attributes;
  }

  private static Attribute attribute(org.bouncycastle.asn1.cms.AttributeTable table, ObjectID type) {
    org.bouncycastle.asn1.cms.Attribute a = table == null ? null
        : table.get(new ASN1ObjectIdentifier(type.getID()));
    return a == null ? null : convert(a);
  }

  private static Attribute convert(org.bouncycastle.asn1.cms.Attribute a) {
    ASN1Encodable[] values = a.getAttributeValues();
    ASN1Object[] converted = new ASN1Object[values.length];
    for (int i = 0; i < values.length; i++) {
      converted[i] = DerCoder.convert(values[i].toASN1Primitive());
    }
    return new Attribute(new ObjectID(a.getAttrType().getId()), converted);
  }
}
