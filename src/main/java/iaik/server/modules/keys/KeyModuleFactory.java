package iaik.server.modules.keys;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.server.ModuleNames;

/**
 * Abstract factory of <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>s.
 * The factory in use is set with {@link #configure}; until then a
 * <A HREF="iaik.server.modules.keys.CompositeKeyModuleFactory.html"><CODE>CompositeKeyModuleFactory</CODE></A>
 * with the default configuration serves the modules.
 *
 */
public abstract class KeyModuleFactory
{
  /**
   * The factory serving {@link #getInstance}.
   */
  protected static KeyModuleFactory factory_;

  /**
   * The log handed to the modules of this factory.
   */
  protected Log log_;

  /**
   * The configuration of the modules of this factory.
   */
  protected KeyModuleConfiguration moduleConfiguration_;

  /**
   * Creates a factory for the given configuration.
   *
   * @param moduleConfiguration the configuration, may be <CODE>null</CODE> for the default.
   */
  protected KeyModuleFactory(KeyModuleConfiguration moduleConfiguration)
  {
    log_ = LogFactory.getLog(ModuleNames.KEY);
    setConfiguration(moduleConfiguration);
  }

  /**
   * Sets the factory that serves {@link #getInstance} from now on.
   *
   * @param factory the factory; <CODE>null</CODE> returns to the default factory.
   */
  public static synchronized void configure(KeyModuleFactory factory)
  {
    factory_ = factory;
  }

  /**
   * Returns a key module of the configured factory for the given transaction.
   *
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   * @return a key module.
   */
  public static KeyModule getInstance(TransactionId transactionId)
  {
    KeyModuleFactory factory;
    synchronized (KeyModuleFactory.class) {
      if (factory_ == null) {
        factory_ = new CompositeKeyModuleFactory(null);
      }
      factory = factory_;
    }
    return factory.getKeyModule(transactionId);
  }

  /**
   * Returns a key module for the given transaction.
   *
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   * @return a key module.
   */
  public abstract KeyModule getKeyModule(TransactionId transactionId);

  /**
   * Sets the configuration of the modules returned by {@link #getKeyModule}.
   *
   * @param moduleConfiguration the configuration.
   */
  protected abstract void setConfiguration(KeyModuleConfiguration moduleConfiguration);

}
