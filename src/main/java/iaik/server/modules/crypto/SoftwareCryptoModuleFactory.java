package iaik.server.modules.crypto;

import iaik.logging.TransactionId;

public class SoftwareCryptoModuleFactory
    extends CryptoModuleFactory
{


/**
 * A lazily initialized prototype instance.
 *
 */
  protected volatile CryptoModule prototypeInstance_;


/**
 * Constructor.
 * If <code>moduleConfiguration</code> is <code>null</code>,
 * a default configuration is used (see {@link DefaultSoftwareCryptoModuleConfiguration}).
 *
 * @param moduleConfiguration
 *    The configuration to be used with
 *    {@link #getCryptoModule getCryptoModule()}. If this is <code>null</code>, a default
 *    configuration is used (see {@link DefaultSoftwareCryptoModuleConfiguration}).
 *
 * @throws IllegalArgumentException
 *    The specified <code>moduleConfiguration</code> is not of type
 *    {@link SoftwareCryptoModuleConfiguration}.
 */
  public SoftwareCryptoModuleFactory(SoftwareCryptoModuleConfiguration moduleConfiguration) {
    super(moduleConfiguration);
  }


/**
 * {@inheritDoc}
 *
 * @param transactionId  {@inheritDoc}
 *
 * @return A new instance of class {@link SoftwareCryptoModule}.
 */
// Javadoc is inherited.
  public CryptoModule getCryptoModule(TransactionId transactionId) {
    CryptoModule prototype = prototypeInstance_;
    if (prototype == null) {
      synchronized (this) {
        prototype = prototypeInstance_;
        if (prototype == null) {
          // The prototype is created without a transaction ID; each caller's ID is set on its own
          // clone. Double-checked locking here reads the unsynchronized field, so visibility of a
          // fully built instance depends on the field semantics in use.
          prototype = new SoftwareCryptoModule(log_, null, (SoftwareCryptoModuleConfiguration)moduleConfiguration_);
          prototypeInstance_ = prototype;
        }
      }
    }
    
    // Cloning avoids repeating provider setup on every call, and gives each transaction its own
    // copy whose transaction ID can differ.
    CryptoModule cryptoModule = (CryptoModule)prototype.clone();
    
  /* Set ID of current transaction. */
    cryptoModule.setTransactionId(transactionId);
    
    return cryptoModule;
  }


/**
 * {@inheritDoc}
 *
 * @param moduleConfiguration
 *    The configuration of the crypto modules created by {@link #getCryptoModule}.
 *
 * @throws IllegalArgumentException
 *    The specified <code>moduleConfiguration</code> is not <code>null</code> and not
 *    of type {@link SoftwareCryptoModuleConfiguration}.
 */
  protected synchronized void setConfiguration(CryptoModuleConfiguration moduleConfiguration) {
    if ((moduleConfiguration != null) && !(moduleConfiguration instanceof SoftwareCryptoModuleConfiguration)) {
      throw new IllegalArgumentException("The \"moduleConfiguration\" must be of type iaik.server.modules.keys.SoftwareCryptoModuleConfiguration.");
    }
    
    moduleConfiguration_ = moduleConfiguration;
    
    // Clearing the prototype makes the next getCryptoModule call rebuild it with the new
    // configuration.
    prototypeInstance_ = null;
  }


}
