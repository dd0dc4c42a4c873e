package iaik.server.modules.pdfverify;

/**
 * The PDF document could not be read.
 */
public class PDFIOException extends PDFSignatureVerificationException {

  public PDFIOException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
