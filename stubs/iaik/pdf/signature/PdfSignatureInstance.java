// Stand-in for the maker's PDF library (outside code): the signatures of one PDF document, read
// by PDFBox (Loader.loadPDF, getSignatureDictionaries). A signature with the sub filter
// ETSI.RFC3161 is a document time-stamp, any other an approval signature.
package iaik.pdf.signature;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

public class PdfSignatureInstance {
  private byte[] pdf_;
  private PDDocument document_;

  PdfSignatureInstance() {
  }

  public void initVerify(String fileName, String password) throws IOException {
    try (InputStream in = new FileInputStream(fileName)) {
      initVerify(in, password);
    }
  }

  public void initVerify(InputStream pdf, String password) throws IOException {
    pdf_ = pdf.readAllBytes();
    document_ = Loader.loadPDF(pdf_, password);
  }

  public PdfSignatureDetails[] getSignatures() throws PdfSignatureException, IOException {
    if (document_ == null) {
      throw new PdfSignatureException("No document", null);
    }
    List<PDSignature> signatures = document_.getSignatureDictionaries();
    boolean dss = document_.getDocumentCatalog().getCOSObject().containsKey(COSName.getPDFName("DSS"));
    PdfSignatureDetails[] details = new PdfSignatureDetails[signatures.size()];
    for (int i = 0; i < details.length; i++) {
      PDSignature signature = signatures.get(i);
      details[i] = "ETSI.RFC3161".equals(signature.getSubFilter())
          ? new DocumentTimestamp(signature, pdf_, dss) : new ApprovalSignature(signature, pdf_, dss);
    }
    return details;
  }

  public void closeDocument() {
    try {
      if (document_ != null) {
        document_.close();
      }
    } catch (IOException e) {
      // nothing left to release
    }
    document_ = null;
  }
}
