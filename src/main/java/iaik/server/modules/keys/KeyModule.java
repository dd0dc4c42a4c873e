package iaik.server.modules.keys;

import iaik.logging.TransactionId;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * A key module: it holds signing keys with their certificate chains, identified by
 * <A HREF="iaik.server.modules.keys.KeyEntryID.html"><CODE>KeyEntryID</CODE></A>s, and creates
 * signature values with them. Instances are obtained from
 * <A HREF="iaik.server.modules.keys.KeyModuleFactory.html"><CODE>KeyModuleFactory</CODE></A>;
 * each one serves one transaction.
 *
 */
public interface KeyModule extends Cloneable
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
   * @param transactionId the transaction ID, may be <CODE>null</CODE>.
   */
  public void setTransactionId(TransactionId transactionId);

  /**
   * Returns the signature algorithms the key supports.
   *
   * @param signatureKeyEntryID the ID of the key.
   * @return an unmodifiable <CODE>Set</CODE> of algorithm names.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   */
  public Set getSupportedSignatureAlgorithms(KeyEntryID signatureKeyEntryID) throws UnknownKeyException;

  /**
   * Returns the raw signature algorithms (over a prepared hash) the key supports.
   *
   * @param signatureKeyEntryID the ID of the key.
   * @return an unmodifiable <CODE>Set</CODE> of algorithm names.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   */
  public Set getSupportedRawSignatureAlgorithms(KeyEntryID signatureKeyEntryID) throws UnknownKeyException;

  /**
   * Returns the IDs of the private key entries of this module.
   *
   * @return an unmodifiable <CODE>Set</CODE> of <CODE>KeyEntryID</CODE>s.
   */
  public Set getPrivateKeyEntryIDs();

  /**
   * Chooses from the given IDs a key whose certificate chain the filter accepts.
   *
   * @param keyIDs the IDs to choose from.
   * @param certificateFilter the filter.
   * @return the chosen ID.
   * @exception UnknownKeyException if an ID of the set is unknown.
   * @exception UnavailableKeyException if no key of the set passes the filter.
   */
  public KeyEntryID selectPrivateKeyEntryID(Set keyIDs, CertificateFilter certificateFilter)
      throws UnknownKeyException, UnavailableKeyException;

  /**
   * Returns the private key entry of the given ID.
   *
   * @param keyEntryID the ID.
   * @return the private key entry.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   */
  public PrivateKeyEntry getPrivateKeyEntry(KeyEntryID keyEntryID) throws UnknownKeyException;

  /**
   * Returns a sign engine over the data read from <CODE>data</CODE>.
   *
   * @param data the data to sign.
   * @param signatureKeyEntryID the ID of the key.
   * @param algorithmName the signature algorithm name.
   * @return the sign engine.
   * @exception AlgorithmUnavailableException if the key does not support the algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception InvalidKeyException if the key does not fit the algorithm.
   */
  public InputStreamSignEngine getInputStreamSignEngine(InputStream data, KeyEntryID signatureKeyEntryID,
      String algorithmName) throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException;

  /**
   * Returns a sign engine over the data written to it, passing the data on to <CODE>data</CODE>.
   *
   * @param data the stream the data is passed on to.
   * @param signatureKeyEntryID the ID of the key.
   * @param algorithmName the signature algorithm name.
   * @return the sign engine.
   * @exception AlgorithmUnavailableException if the key does not support the algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception InvalidKeyException if the key does not fit the algorithm.
   */
  public OutputStreamSignEngine getOutputStreamSignEngine(OutputStream data, KeyEntryID signatureKeyEntryID,
      String algorithmName) throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException;

  /**
   * Creates a signature value over the given data.
   *
   * @param data the data to sign.
   * @param signatureKeyEntryID the ID of the key.
   * @param algorithmName the signature algorithm name.
   * @return the signature value.
   * @exception AlgorithmUnavailableException if the key does not support the algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception InvalidKeyException if the key does not fit the algorithm.
   * @exception SignatureValueCreationException if the signature value cannot be created.
   */
  public byte[] createSignatureValue(byte[] data, KeyEntryID signatureKeyEntryID, String algorithmName)
      throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException, SignatureValueCreationException;

  /**
   * Creates a signature value over a prepared hash with a raw signature algorithm.
   *
   * @param preparedHash the prepared hash to sign.
   * @param signatureKeyEntryID the ID of the key.
   * @param algorithmName the raw signature algorithm name.
   * @return the signature value.
   * @exception AlgorithmUnavailableException if the key does not support the algorithm.
   * @exception UnknownKeyException if there is no key entry with the given ID.
   * @exception InvalidKeyException if the key does not fit the algorithm.
   * @exception SignatureValueCreationException if the signature value cannot be created.
   */
  public byte[] createRawSignatureValue(byte[] preparedHash, KeyEntryID signatureKeyEntryID, String algorithmName)
      throws AlgorithmUnavailableException, UnknownKeyException, InvalidKeyException, SignatureValueCreationException;

}
