package iaik.server.modules.keys;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A private key that stands for a key entry of a key module. It carries no key material;
 * signatures with it are made by the key module (<CODE>createSignatureValue</CODE>).
 *
 */
public class MOAPrivateKey implements PrivateKey
{
  /**
   * The key module holding the key.
   */
  protected transient KeyModule keyModule_;

  /**
   * The ID of the key entry.
   */
  protected KeyEntryID keyEntryID_;

  /**
   * The key entry.
   */
  protected transient PrivateKeyEntry privateKeyEntry_;

  /**
   * Creates a key that stands for the given key entry.
   *
   * @param keyModule the key module holding the key.
   * @param keyEntryID the ID of the key entry.
   * @param privateKeyEntry the key entry.
   */
  public MOAPrivateKey(KeyModule keyModule, KeyEntryID keyEntryID, PrivateKeyEntry privateKeyEntry)
  {
    keyModule_ = keyModule;
    keyEntryID_ = keyEntryID;
    privateKeyEntry_ = privateKeyEntry;
  }

  /**
   * Returns the key module holding the key.
   *
   * @return the key module.
   */
  public KeyModule getKeyModule()
  {
    return keyModule_;
  }

  /**
   * Returns the ID of the key entry.
   *
   * @return the key entry ID.
   */
  public KeyEntryID getKeyEntryID()
  {
    return keyEntryID_;
  }

  /**
   * Returns the key entry.
   *
   * @return the key entry.
   */
  public PrivateKeyEntry getPrivateKeyEntry()
  {
    return privateKeyEntry_;
  }

  /**
   * Returns the key algorithm, that of the public key of the leaf certificate.
   *
   * @return the key algorithm name, e.g. "RSA" or "EC".
   */
  public String getAlgorithm()
  {
    return ((X509Certificate) privateKeyEntry_.getCertificateChain().get(0)).getPublicKey().getAlgorithm();
  }

  /**
   * Returns <CODE>null</CODE>: the key has no encoding.
   *
   * @return <CODE>null</CODE>.
   */
  public String getFormat()
  {
    return null;
  }

  /**
   * Returns <CODE>null</CODE>: the key material stays in the key module.
   *
   * @return <CODE>null</CODE>.
   */
  public byte[] getEncoded()
  {
    return null;
  }

}
