package iaik.server.modules.keys;

import java.util.List;

/**
 * A private key entry of a key module: the certificate chain of a signing key.
 *
 */
public interface PrivateKeyEntry
{
  /**
   * Returns the certificate chain of the key, leaf first.
   *
   * @return an immutable <CODE>List&lt;iaik.x509.X509Certificate&gt;</CODE>.
   */
  public List getCertificateChain();

  /**
   * Returns the size of the key in bits.
   *
   * @return the key size, or a value &lt;= 0 if it is unknown.
   */
  public int getKeySize();

}
