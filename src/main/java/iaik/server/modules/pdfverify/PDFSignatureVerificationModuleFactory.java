package iaik.server.modules.pdfverify;

import iaik.logging.Log;
import iaik.server.modules.cmsverify.ConfigurationException;

/**
 *  This class provides a factory for the PDFSignatureVerificationModule.
 */
public abstract class PDFSignatureVerificationModuleFactory implements Factory
{
  /**
   * Shared by every caller of getInstance; configure replaces it for all later calls.
   */
  protected static Factory concreteFactory_;

  protected Log log_;

  static
  {
    FactoryConfiguration configuration = new DefaultFactoryConfiguration(null);
    concreteFactory_ = configuration.getFactory();
  }

  /**
   *  Configures the PDFSignatureVerificationModuleFactory.
   *
   *  @param configuration The factory configuration; if null, the default configuration is used.
   *
   *  @throws ConfigurationException if the configured module factory class could not be loaded.
   */
  public static void configure(FactoryConfiguration configuration)
    throws ConfigurationException
  {
    if (configuration == null)
      configuration = new DefaultFactoryConfiguration(null);

    concreteFactory_ = configuration.getFactory();
  }

  /**
   *  Creates a new PDFSignatureVerificationModule instance using the configured concrete factory.
   */
  public static PDFSignatureVerificationModule getInstance()
  {
    return concreteFactory_.getModule();
  }

  /**
   * Protected constructor. This class can be instantiated only by instances of its subclasses.
   */
  protected PDFSignatureVerificationModuleFactory()
  {
  }

  public abstract PDFSignatureVerificationModule getModule();

  /**
   *  Returns the log to be passed to the next created module instance.
   */
  protected Log getLog()
  {
    return log_;
  }

  /**
   *  Sets the log to be used for the next created module instance.
   */
  protected void setLog(Log log)
  {
    log_ = log;
  }
}
