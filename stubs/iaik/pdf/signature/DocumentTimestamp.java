// Stand-in for the maker's PDF library (outside code): a document time-stamp (sub filter
// ETSI.RFC3161); its /Contents is an RFC 3161 time-stamp token over the signed byte ranges.
// Read by PDFBox (see PdfSignatureDetails).
package iaik.pdf.signature;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

public class DocumentTimestamp extends PdfSignatureDetails {
  DocumentTimestamp(PDSignature signature, byte[] pdf, boolean dss) {
    super(signature, pdf, dss);
  }
}
