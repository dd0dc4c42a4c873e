package iaik.server.modules.cmsverify;

import iaik.logging.Log;

/**
 *  This class provides a factory for the CMSSignatureVerificationModule.
 */
public abstract class CMSSignatureVerificationModuleFactory implements Factory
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
   *  Configures the CMSSignatureVerificationModuleFactory.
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
   *  Creates a new CMSSignatureVerificationModule instance using the configured concrete factory.
   */
  public static CMSSignatureVerificationModule getInstance()
  {
    return concreteFactory_.getModule();
  }

  /**
   * Protected constructor. This class can be instantiated only by instances of its subclasses.
   */
  protected CMSSignatureVerificationModuleFactory()
  {
  }

  public abstract CMSSignatureVerificationModule getModule();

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
