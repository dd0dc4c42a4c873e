// Stand-in for the maker's PDF library (outside code): a PDF signature that cannot be read.
// Plain exception.
package iaik.pdf.signature;

public class PdfSignatureException extends Exception {
  public PdfSignatureException(String message, Throwable cause) {
    super(message, cause);
  }
}
