// Stand-in for the maker's PDF library (outside code): an approval signature of a PDF document.
// Its CMS signature is parsed and verified by BouncyCastle over the signed byte ranges (PDFBox).
package iaik.pdf.signature;

import iaik.cms.CMSSignatureException;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.x509.X509Certificate;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

public class ApprovalSignature extends PdfSignatureDetails {
  ApprovalSignature(PDSignature signature, byte[] pdf, boolean dss) {
    super(signature, pdf, dss);
  }

  public CadesSignature getCMSSignature() throws IOException, PdfSignatureException {
    try {
      return new CadesSignature(getContents(), getSignedContent());
    } catch (CmsCadesException e) {
      throw new PdfSignatureException(e.getMessage(), e);
    }
  }

  /** The signing time of the signature dictionary (/M), or null when absent. */
  public Calendar getSigningTime() {
    return signature_.getSignDate();
  }

  public X509Certificate getSignerCertificate() throws CmsCadesException, PdfSignatureException {
    CMSSignedData signedData = parse();
    SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
    Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
    if (matches.isEmpty()) {
      throw new CmsCadesException("No signer certificate in the signature", null);
    }
    return convert(matches.iterator().next());
  }

  /** The certificates the CMS signature carries. */
  public X509Certificate[] getCertificateChain(CadesSignature signature)
      throws CmsCadesException, PdfSignatureException {
    List<X509Certificate> chain = new ArrayList<>();
    for (X509CertificateHolder holder : parse().getCertificates().getMatches(null)) {
      chain.add(convert(holder));
    }
    return chain.toArray(new X509Certificate[0]);
  }

  /** Verifies the signature value and the message digest over the signed byte ranges. */
  public void verifySignatureValue() throws CmsCadesException, CMSSignatureException, PdfSignatureException {
    CMSSignedData signedData = parse();
    SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
    try {
      if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(getSignerCertificate().getPublicKey()))) {
        throw new CMSSignatureException("Signature value invalid");
      }
    } catch (CMSException | OperatorCreationException e) {
      throw new CmsCadesException("Signature does not verify: " + e.getMessage(), e);
    }
  }

  private CMSSignedData parse() throws CmsCadesException, PdfSignatureException {
    try {
      return new CMSSignedData(new CMSProcessableByteArray(getSignedContent()), getContents());
    } catch (IOException e) {
      throw new PdfSignatureException("Cannot read the signature: " + e.getMessage(), e);
    } catch (CMSException | RuntimeException e) {
      throw new CmsCadesException("Not a CMS signature: " + e.getMessage(), e);
    }
  }

  private static X509Certificate convert(X509CertificateHolder holder) throws CmsCadesException {
    try {
      return new X509Certificate(holder.getEncoded());
    } catch (IOException | CertificateException e) {
      throw new CmsCadesException("Invalid certificate: " + e.getMessage(), e);
    }
  }
}
