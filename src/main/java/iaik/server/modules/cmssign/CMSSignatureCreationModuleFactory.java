package iaik.server.modules.cmssign;

import iaik.logging.Log;
import iaik.logging.TransactionId;

/**
 *  This class provides a factory for the CMSSignatureCreationModule.
 */

public abstract class CMSSignatureCreationModuleFactory implements Factory
{
  /**
   * Shared by every caller of getInstance; configure replaces it for all later calls.
   */
  protected static Factory concreteFactory_;
  /**
   * Set by DefaultFactoryConfiguration.getFactory before the factory is handed out.
   */
  protected ModuleConfiguration configuration_;
  
  protected Log log_;
  
  protected TransactionId transactionId_;
  
  // static initializer,
  static 
  {
    // ... just retrieve the default configuration, and create the
    // concrete factory.
    FactoryConfiguration configuration = new DefaultFactoryConfiguration(null);
    // Runs on first use of this class; an exception here fails class initialization, so every
    // later use of the class fails as well.
    concreteFactory_ = configuration.getFactory();
  }


  /**
   *  Configures the CMSSignatureCreationModuleFactory.
   *
   *  @param configuration The factory configuration instance with all required configuration parameters.
   *                       If null, the default configuration is used.
   *
   *  @throws ConfigurationException if the configured module factory class could not be loaded.
   */

  public static void configure(FactoryConfiguration configuration)
    throws ConfigurationException
  {
    // A null argument reloads the defaults and replaces any factory set earlier.
    if (configuration == null)
      configuration = new DefaultFactoryConfiguration(null);
   
    concreteFactory_ = configuration.getFactory();
  }
  
  
  /**
   *  Creates a new CMSSignatureCreationModule instance using the configured concrete factory.
   *  
   *  @return a new CMSSignatureCreationModule instance.
   */
  
  public static CMSSignatureCreationModule getInstance()
  {
    // Uses whichever factory is current at call time, so modules created after configure come from
    // the new factory.
    return concreteFactory_.getModule();
  }

	
  /**
   * Protected constructor. This class can be instantiated only by instances of its subclasses.
   */
  protected CMSSignatureCreationModuleFactory()
  {
  }
  
  
  /**
   *  Returns a new CMSSignatureCreationModule instance.
   *
   *  @return a new CMSSignatureCreationModule instance.
   */

  public abstract CMSSignatureCreationModule getModule();



  /**
   *  Sets the configuration to be used for the next created CMSSignatureCreationModule instance.
   *
   *  @param configuration the ModuleConfiguration to be used for the next created CMSSignatureCreationModule instance.
   */

  protected synchronized void setConfiguration(ModuleConfiguration configuration)
  {
    // Only the configuration is checked; log and transaction id may stay null.
    if (configuration == null)
    {
      throw new NullPointerException("Argument \"configuration\" must not be null.");
    }
    
    configuration_ = configuration;
  }


  /**
   *  Returns the log to be passed to the next created module instance.
   *
   *  @return the log to be passed to the next created module instance.
   */

  protected Log getLog()
  {
    return log_;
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


  /**
   *  Returns the transaction id related to this concrete factory object.
   *
   *  @return the transaction id related to this concrete factory object.
   */

  protected TransactionId getTransactionId()
  {
    return transactionId_;
  }


  /**
   *  Sets the transaction id related to this concrete factory object.
   *
   *  @param transactionId the transaction id related to this concrete factory object.
   */

  protected void setTransactionId(TransactionId transactionId)
  {
    transactionId_ = transactionId;
  }

}
