package iaik.server.modules.pdfverify;

/**
 * This interface declares a factory method for the PDFSignatureVerificationModuleFactory.
 */
public interface Factory
{
  /**
   *  Returns a new PDFSignatureVerificationModule instance.
   */
  public PDFSignatureVerificationModule getModule();
}
