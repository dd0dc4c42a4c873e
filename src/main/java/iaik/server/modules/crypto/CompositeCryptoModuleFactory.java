package iaik.server.modules.crypto;

import iaik.logging.TransactionId;

/**
 * A factory of composite crypto modules: each module asks the modules of the configured
 * list in order.
 *
 */
public class CompositeCryptoModuleFactory extends CryptoModuleFactory
{
  /**
   * A lazily built prototype; the modules handed out are clones of it.
   */
  protected volatile CryptoModule prototypeInstance_;

  /**
   * Creates a factory for the given configuration.
   *
   * @param moduleConfiguration the configuration of the composite modules.
   */
  public CompositeCryptoModuleFactory(CompositeCryptoModuleConfiguration moduleConfiguration)
  {
    super(moduleConfiguration);
  }

  /**
   * Returns a composite crypto module for the given transaction.
   *
   * @param transactionId the transaction ID, may be <code>null</code>.
   * @return a composite crypto module.
   */
  public CryptoModule getCryptoModule(TransactionId transactionId)
  {
    CryptoModule prototype = prototypeInstance_;
    if (prototype == null) {
      synchronized (this) {
        prototype = prototypeInstance_;
        if (prototype == null) {
          prototype = new CompositeCryptoModule(log_, null, (CompositeCryptoModuleConfiguration) moduleConfiguration_);
          prototypeInstance_ = prototype;
        }
      }
    }

    CryptoModule cryptoModule = (CryptoModule) prototype.clone();
    cryptoModule.setTransactionId(transactionId);
    return cryptoModule;
  }

  /**
   * Sets the configuration and discards the prototype.
   *
   * @param moduleConfiguration the new configuration.
   * @exception IllegalArgumentException if the configuration is not a
   *     {@link CompositeCryptoModuleConfiguration}.
   */
  protected synchronized void setConfiguration(CryptoModuleConfiguration moduleConfiguration)
  {
    if (!(moduleConfiguration instanceof CompositeCryptoModuleConfiguration)) {
      throw new IllegalArgumentException("The \"moduleConfiguration\" must be of type iaik.server.modules.crypto.CompositeCryptoModuleConfiguration.");
    }
    moduleConfiguration_ = moduleConfiguration;
    prototypeInstance_ = null;
  }

}
