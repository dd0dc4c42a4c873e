package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.server.ModuleNames;

/**
 * Abstract factory of {@link CryptoModule}s. The factory in use is set with
 * {@link #configure}; until then a {@link SoftwareCryptoModuleFactory} with the default
 * configuration serves the modules.
 *
 */
public abstract class CryptoModuleFactory
{
  /**
   * The factory serving {@link #getInstance}.
   */
  protected static CryptoModuleFactory factory_;

  /**
   * The log handed to the modules of this factory.
   */
  protected Log log_;

  /**
   * The configuration of the modules of this factory.
   */
  protected CryptoModuleConfiguration moduleConfiguration_;

  /**
   * Creates a factory for the given configuration.
   *
   * @param moduleConfiguration the configuration, may be <code>null</code> for the default.
   */
  protected CryptoModuleFactory(CryptoModuleConfiguration moduleConfiguration)
  {
    log_ = LogFactory.getLog(ModuleNames.CRYPTO);
    setConfiguration(moduleConfiguration);
  }

  /**
   * Sets the factory that serves {@link #getInstance} from now on.
   *
   * @param factory the factory; <code>null</code> returns to the default factory.
   */
  public static synchronized void configure(CryptoModuleFactory factory)
  {
    factory_ = factory;
  }

  /**
   * Returns a crypto module of the configured factory for the given transaction.
   *
   * @param transactionId the transaction ID, may be <code>null</code>.
   * @return a crypto module.
   */
  public static CryptoModule getInstance(TransactionId transactionId)
  {
    CryptoModuleFactory factory;
    synchronized (CryptoModuleFactory.class) {
      if (factory_ == null) {
        factory_ = new SoftwareCryptoModuleFactory(null);
      }
      factory = factory_;
    }
    return factory.getCryptoModule(transactionId);
  }

  /**
   * Returns a crypto module for the given transaction.
   *
   * @param transactionId the transaction ID, may be <code>null</code>.
   * @return a crypto module.
   */
  public abstract CryptoModule getCryptoModule(TransactionId transactionId);

  /**
   * Sets the configuration of the modules returned by {@link #getCryptoModule}.
   *
   * @param moduleConfiguration the configuration.
   */
  protected abstract void setConfiguration(CryptoModuleConfiguration moduleConfiguration);

}
