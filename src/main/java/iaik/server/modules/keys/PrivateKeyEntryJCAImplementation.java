package iaik.server.modules.keys;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Collections;
import java.util.List;

/**
 * A private key entry holding a JCA private key.
 *
 */
class PrivateKeyEntryJCAImplementation implements PrivateKeyEntry
{
  /**
   * The certificate chain, leaf first.
   */
  protected List certificateChain_;

  /**
   * The JCA private key.
   */
  protected PrivateKey jcaPrivateKey_;

  /**
   * Creates an entry.
   *
   * @param certificateChain the certificate chain (<CODE>iaik.x509.X509Certificate</CODE>s), leaf first.
   * @param jcaPrivateKey the private key.
   */
  PrivateKeyEntryJCAImplementation(List certificateChain, PrivateKey jcaPrivateKey)
  {
    certificateChain_ = Collections.unmodifiableList(certificateChain);
    jcaPrivateKey_ = jcaPrivateKey;
  }

  /**
   * Returns the certificate chain, leaf first.
   */
  public List getCertificateChain()
  {
    return certificateChain_;
  }

  /**
   * Returns the key size: from the private key where it shows its parameters, otherwise from
   * the public key of the leaf certificate.
   *
   * @return the key size in bits, or -1 if unknown.
   */
  public int getKeySize()
  {
    int keySize = getKeySize(jcaPrivateKey_);
    if ((keySize <= 0) && !certificateChain_.isEmpty()) {
      keySize = getKeySize(((X509Certificate) certificateChain_.get(0)).getPublicKey());
    }
    return keySize;
  }

  /**
   * Returns the JCA private key.
   *
   * @return the private key.
   */
  public PrivateKey getJcaPrivateKey()
  {
    return jcaPrivateKey_;
  }

  /**
   * The size of an RSA modulus, an EC field or a DSA prime, or -1.
   */
  protected static int getKeySize(Key key)
  {
    if (key instanceof RSAKey) {
      return ((RSAKey) key).getModulus().bitLength();
    }
    if ((key instanceof ECKey) && (((ECKey) key).getParams() != null)) {
      return ((ECKey) key).getParams().getCurve().getField().getFieldSize();
    }
    if ((key instanceof DSAKey) && (((DSAKey) key).getParams() != null)) {
      return ((DSAKey) key).getParams().getP().bitLength();
    }
    return -1;
  }

}
