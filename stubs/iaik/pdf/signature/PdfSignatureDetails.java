// Stand-in for the maker's PDF library (outside code): one signature dictionary of a PDF
// document (PDFBox's PDSignature) with the bytes it signs.
package iaik.pdf.signature;

import java.io.IOException;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;

public abstract class PdfSignatureDetails {
  final PDSignature signature_;
  final byte[] pdf_;
  private final boolean dss_;

  PdfSignatureDetails(PDSignature signature, byte[] pdf, boolean dss) {
    signature_ = signature;
    pdf_ = pdf;
    dss_ = dss;
  }

  /** The CMS structure in the /Contents entry, without the zero padding after it. */
  public byte[] getContents() throws IOException {
    try (ASN1InputStream in = new ASN1InputStream(signature_.getContents(pdf_))) {
      return in.readObject().getEncoded();
    }
  }

  /** The bytes of the document the /ByteRange names. */
  public byte[] getSignedContent() throws IOException {
    return signature_.getSignedContent(pdf_);
  }

  /** The /ByteRange: offset and length pairs. */
  public int[] getByteRange() {
    return signature_.getByteRange();
  }

  /** Whether the document has a document security store (/DSS) with validation data. */
  public boolean hasDocumentSecurityStore() {
    return dss_;
  }
}
