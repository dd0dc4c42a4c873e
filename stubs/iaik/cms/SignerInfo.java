// Stand-in for the maker's CMS library (outside code): one signer of a SignedData; handed on to
// BouncyCastle's SignerInfoGenerator, which digests the content and adds the message digest to
// the given signed attributes. The signature over the signed attributes comes from the
// SecurityProvider.
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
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
}
