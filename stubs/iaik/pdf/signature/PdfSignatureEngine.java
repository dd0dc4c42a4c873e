// Stand-in for the maker's PDF library (outside code): hands out the instance that reads the
// signatures of a PDF document (PDFBox).
package iaik.pdf.signature;

public class PdfSignatureEngine {
  public static PdfSignatureInstance getInstance() {
    return new PdfSignatureInstance();
  }
}
