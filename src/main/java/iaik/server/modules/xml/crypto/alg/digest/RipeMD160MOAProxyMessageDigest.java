/*
 * Binds the shared proxy digest to the module algorithm name "RIPEMD160" and declares a digest
 * length of 20 bytes (160 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class RipeMD160MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "RIPEMD160";

  public RipeMD160MOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,20);
  }
}
