package iaik.server.modules.crypto;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.signature.utils.SignatureInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Abstract base class of the crypto modules built on the Java Cryptography Architecture.
 * It builds the hash and verify engines from the JCA engines its subclass supplies.
 *
 */
abstract class JCACryptoModule extends TransactionLogger implements CryptoModule, Cloneable
{
  /**
   * Constructor.
   *
   * @param log the log, may be <code>null</code>.
   * @param transactionId the transaction ID, may be <code>null</code>.
   */
  protected JCACryptoModule(Log log, TransactionId transactionId)
  {
    super(log, transactionId);
  }

  /**
   * Creates and returns a clone of this object.
   *
   * @return a clone of this object.
   */
  public Object clone()
  {
    try {
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  /**
   * Returns a hash engine on a <code>DigestInputStream</code> over the message digest engine of the algorithm.
   */
  public InputStreamHashEngine getInputStreamHashEngine(InputStream data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    final DigestInputStream digestStream = new DigestInputStream(data, getMessageDigestEngine(algorithmName));
    return new InputStreamHashEngine() {
      public InputStream getInputStream() {
        return digestStream;
      }
      public byte[] getHash() {
        return digestStream.getMessageDigest().digest();
      }
    };
  }

  /**
   * Returns a hash engine on a <code>DigestOutputStream</code> over the message digest engine of the algorithm.
   */
  public OutputStreamHashEngine getOutputStreamHashEngine(OutputStream data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    final DigestOutputStream digestStream = new DigestOutputStream(data, getMessageDigestEngine(algorithmName));
    return new OutputStreamHashEngine() {
      public OutputStream getOutputStream() {
        return digestStream;
      }
      public byte[] getHash() {
        return digestStream.getMessageDigest().digest();
      }
    };
  }

  /**
   * Hashes with the message digest engine of the algorithm.
   */
  public byte[] hash(byte[] data, String algorithmName)
      throws AlgorithmUnavailableException
  {
    return getMessageDigestEngine(algorithmName).digest(data);
  }

  /**
   * Returns a verify engine on a {@link SignatureInputStream} over the signature engine of the
   * algorithm, initialized with the (translated) key.
   */
  public InputStreamVerifyEngine getInputStreamVerifyEngine(InputStream data, PublicKey verificationKey,
      String algorithmName) throws AlgorithmUnavailableException, InvalidKeyException
  {
    final Signature signatureEngine = getSignatureEngine(algorithmName);
    signatureEngine.initVerify(translateKey(verificationKey));
    final SignatureInputStream signatureStream = new SignatureInputStream(data, signatureEngine, true);
    return new InputStreamVerifyEngine() {
      public InputStream getInputStream() {
        return signatureStream;
      }
      public boolean verify(byte[] signatureValue) throws SignatureException {
        return signatureEngine.verify(signatureValue);
      }
    };
  }

  /**
   * Returns a message digest engine for the given hash algorithm name.
   *
   * @param algorithmName the hash algorithm name, e.g. "SHA-256".
   * @return a message digest engine.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   */
  protected abstract MessageDigest getMessageDigestEngine(String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Returns a signature engine for the given signature algorithm name.
   *
   * @param algorithmName the signature algorithm name, e.g. "SHA256withRSA".
   * @return a signature engine.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   */
  protected abstract Signature getSignatureEngine(String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Returns a signature engine for the given raw signature algorithm name, which signs or
   * verifies a prepared hash.
   *
   * @param algorithmName the raw signature algorithm name, e.g. "RSA".
   * @return a signature engine.
   * @exception AlgorithmUnavailableException if the algorithm is unknown or unavailable.
   */
  protected abstract Signature getRawSignatureEngine(String algorithmName)
      throws AlgorithmUnavailableException;

  /**
   * Translates the given public key into a key the engines of this module accept.
   *
   * @param publicKey the public key.
   * @return the translated key.
   * @exception AlgorithmUnavailableException if the key cannot be translated.
   */
  protected abstract PublicKey translateKey(PublicKey publicKey)
      throws AlgorithmUnavailableException;

}
