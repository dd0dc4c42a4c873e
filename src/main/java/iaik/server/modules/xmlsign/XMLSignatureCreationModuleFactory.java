package iaik.server.modules.xmlsign;

import iaik.logging.Log;
import iaik.logging.TransactionId;

/**
 *  This class provides a factory for the XMLSignatureCreationModule.
 */
public abstract class XMLSignatureCreationModuleFactory implements Factory
{
  /**
   * Shared by every caller of getInstance; configure replaces it for all later calls.
   */
  protected static Factory concreteFactory_;

  /**
   * Set by DefaultFactoryConfiguration.getFactory if a module configuration is configured.
   */
  protected ModuleConfiguration configuration_;

  protected Log log_;

  protected TransactionId transactionId_;

  static
  {
    FactoryConfiguration configuration = new DefaultFactoryConfiguration(null);
    concreteFactory_ = configuration.getFactory();
  }

  /**
   *  Configures the XMLSignatureCreationModuleFactory.
   *
   *  @param configuration The factory configuration instance with all required configuration parameters.
   *                       If null, the default configuration is used.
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
   *  Creates a new XMLSignatureCreationModule instance using the configured concrete factory.
   *
   *  @return a new XMLSignatureCreationModule instance.
   */
  public static XMLSignatureCreationModule getInstance()
  {
    return concreteFactory_.getModule();
  }

  /**
   * Protected constructor. This class can be instantiated only by instances of its subclasses.
   */
  protected XMLSignatureCreationModuleFactory()
  {
  }

  /**
   *  Returns a new XMLSignatureCreationModule instance.
   *
   *  @return a new XMLSignatureCreationModule instance.
   */
  public abstract XMLSignatureCreationModule getModule();

  /**
   *  Sets the configuration to be used for the next created XMLSignatureCreationModule instance.
   *
   *  @param configuration the ModuleConfiguration to be used.
   */
  protected synchronized void setConfiguration(ModuleConfiguration configuration)
  {
    if (configuration == null)
    {
      throw new NullPointerException("Argument \"configuration\" must not be null.");
    }
    configuration_ = configuration;
  }

  /**
   *  Sets the log to be used for the next created module instance.
   *
   *  @param log the log to be used for the next created module instance.
   */
  protected void setLog(Log log)
  {
    log_ = log;
  }
}
