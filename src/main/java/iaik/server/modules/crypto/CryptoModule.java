package iaik.server.modules.crypto;

import iaik.logging.TransactionId;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.security.PublicKey;

/**
 * A crypto module: hashing and signature verification. Instances are obtained from
 * {@link CryptoModuleFactory#getInstance}; each one serves one transaction.
 *
 */
public interface CryptoModule extends Cloneable
{
  /**
   * Returns a copy of this module that can serve another transaction.
   *
   * @return a clone of this module.
   */
  public Object clone();

  /**
   * Sets the ID of the transaction which is using this module.
   *
   * @param transactionId the transaction ID, may be <code>null</code>.
   */
  public void setTransactionId(TransactionId transactionId);

  /**
   * Returns a hash engine that hashes the data read from <code>data</code>.
   *
   * @param data the data to hash.
   * @param algorithmName the hash algorithm name, e.g. "SHA-256".
   * @return the hash engine.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   */
  public InputStreamHashEngine getInputStreamHashEngine(InputStream data, String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Returns a hash engine that hashes the data written to it and passes it on to
   * <code>data</code>.
   *
   * @param data the stream the data is passed on to.
   * @param algorithmName the hash algorithm name, e.g. "SHA-256".
   * @return the hash engine.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(OutputStream data, String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Hashes the given data.
   *
   * @param data the data to hash.
   * @param algorithmName the hash algorithm name, e.g. "SHA-256".
   * @return the hash value.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   */
  public byte[] hash(byte[] data, String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Returns an engine that verifies a signature over the data read from <code>data</code>.
   *
   * @param data the signed data.
   * @param verificationKey the public key of the signer.
   * @param algorithmName the signature algorithm name, e.g. "SHA256withRSA".
   * @return the verify engine.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   * @exception InvalidKeyException if the key does not fit the algorithm.
   */
  public InputStreamVerifyEngine getInputStreamVerifyEngine(InputStream data, PublicKey verificationKey,
      String algorithmName) throws AlgorithmUnavailableException, InvalidKeyException;

  /**
   * Tells whether this module uses one of the given providers.
   *
   * @param supportingProviders the providers to look for.
   * @return <code>true</code> if one of them is used by this module.
   */
  public boolean isSupported(Provider[] supportingProviders);

}
