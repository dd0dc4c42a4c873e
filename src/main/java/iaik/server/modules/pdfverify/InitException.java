package iaik.server.modules.pdfverify;

/**
 * The verification module was initialised wrongly or used before its initialisation.
 */
public class InitException extends PDFIOException {

  public InitException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
