/*
 * Binds the shared proxy digest to the module algorithm name "SHA-224" and declares a digest
 * length of 28 bytes (224 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SHA224MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "SHA-224";

  public SHA224MOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,28);
  }
}
