package iaik.server.modules.pdfverify;

/**
 * This interface defines the configuration to be applied by a
 * PDFSignatureVerificationModuleFactory instance.
 */
public interface FactoryConfiguration
{
  /**
   *  Returns the factory to be configured for this configuration object.
   */
  public Factory getFactory();
}
