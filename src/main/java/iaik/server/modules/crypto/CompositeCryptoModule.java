package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A crypto module made of child crypto modules. Each call is handed to the children in the
 * configured order; a child that lacks the algorithm is passed over for the next.
 *
 */
class CompositeCryptoModule extends TransactionLogger implements CryptoModule
{
  /**
   * The child crypto modules, in configured order.
   */
  protected List childModules_;

  /**
   * Sets up the child modules of the configuration. Configurations of unknown types are
   * skipped.
   *
   * @param log the log, may be <code>null</code>.
   * @param transactionId the transaction ID, may be <code>null</code>.
   * @param moduleConfiguration the configuration.
   */
  protected CompositeCryptoModule(Log log, TransactionId transactionId, CompositeCryptoModuleConfiguration moduleConfiguration)
  {
    super(log, transactionId);
    childModules_ = new ArrayList();
    for (Iterator iterator = moduleConfiguration.getModuleConfigurations().iterator(); iterator.hasNext(); ) {
      Object configuration = iterator.next();
      if (configuration instanceof SoftwareCryptoModuleConfiguration) {
        childModules_.add(new SoftwareCryptoModule(log, transactionId, (SoftwareCryptoModuleConfiguration) configuration));
      }
    }
  }

  /**
   * Clones this module together with its children.
   *
   * @return a clone of this module.
   */
  public Object clone()
  {
    CompositeCryptoModule clone;
    try {
      clone = (CompositeCryptoModule) super.clone();
      clone.childModules_ = new ArrayList(childModules_.size());
      for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
        clone.childModules_.add(((CryptoModule) iterator.next()).clone());
      }
    }
    catch (CloneNotSupportedException ex) {
      clone = null;
    }
    return clone;
  }

  /**
   * Sets the transaction ID of this module and of its children.
   *
   * @param transactionId the transaction ID.
   */
  public void setTransactionId(TransactionId transactionId)
  {
    super.setTransactionId(transactionId);
    for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
      ((CryptoModule) iterator.next()).setTransactionId(transactionId);
    }
  }

  /**
   * Returns the input stream hash engine of the first child that offers the algorithm.
   */
  public InputStreamHashEngine getInputStreamHashEngine(InputStream data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    AlgorithmUnavailableException last = null;
    for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
      try {
        return ((CryptoModule) iterator.next()).getInputStreamHashEngine(data, algorithmName);
      }
      catch (AlgorithmUnavailableException ex) {
        last = ex;
      }
    }
    throw unavailable(algorithmName, last, ":1");
  }

  /**
   * Returns the output stream hash engine of the first child that offers the algorithm.
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(OutputStream data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    AlgorithmUnavailableException last = null;
    for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
      try {
        return ((CryptoModule) iterator.next()).getOutputStreamHashEngine(data, algorithmName);
      }
      catch (AlgorithmUnavailableException ex) {
        last = ex;
      }
    }
    throw unavailable(algorithmName, last, ":2");
  }

  /**
   * Hashes with the first child that offers the algorithm.
   */
  public byte[] hash(byte[] data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    AlgorithmUnavailableException last = null;
    for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
      try {
        return ((CryptoModule) iterator.next()).hash(data, algorithmName);
      }
      catch (AlgorithmUnavailableException ex) {
        last = ex;
      }
    }
    throw unavailable(algorithmName, last, ":3");
  }

  /**
   * Returns the verify engine of the first child that offers the algorithm.
   */
  public InputStreamVerifyEngine getInputStreamVerifyEngine(InputStream data, PublicKey verificationKey,
      String algorithmName) throws AlgorithmUnavailableException, InvalidKeyException
  {
    AlgorithmUnavailableException last = null;
    for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
      try {
        return ((CryptoModule) iterator.next()).getInputStreamVerifyEngine(data, verificationKey, algorithmName);
      }
      catch (AlgorithmUnavailableException ex) {
        last = ex;
      }
    }
    throw unavailable(algorithmName, last, ":4");
  }

  /**
   * Tells whether one of the children uses one of the given providers.
   *
   * @param supportingProviders the providers to look for.
   * @return <code>true</code> if a child uses one of them.
   */
  public boolean isSupported(Provider[] supportingProviders)
  {
    for (Iterator iterator = childModules_.iterator(); iterator.hasNext(); ) {
      if (((CryptoModule) iterator.next()).isSupported(supportingProviders)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the exception for an algorithm that no child offers, and logs it.
   */
  protected AlgorithmUnavailableException unavailable(String algorithmName, AlgorithmUnavailableException cause, String id)
  {
    String message = "No crypto module offers the algorithm: " + algorithmName;
    if (log_ != null) {
      log_.error(transactionId_, message, cause);
    }
    return new AlgorithmUnavailableException(message, cause, getClass().getName() + id);
  }

}
