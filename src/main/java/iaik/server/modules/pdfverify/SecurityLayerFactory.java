package iaik.server.modules.pdfverify;

/**
 * Default implementation of a PDFSignatureVerificationModuleFactory.
 */
public class SecurityLayerFactory extends PDFSignatureVerificationModuleFactory {

  /**
   * Protected (default) constructor.
   */
  protected SecurityLayerFactory() {
  }

  /**
   * Creates a new SecurityLayerVerificationModule using this factory's Log.
   */
  public PDFSignatureVerificationModule getModule() {
    SecurityLayerVerificationModule verificationModule = new SecurityLayerVerificationModule();
    verificationModule.setLog(log_);
    return verificationModule;
  }
}
