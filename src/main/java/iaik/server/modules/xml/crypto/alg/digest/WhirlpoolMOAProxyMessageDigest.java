/*
 * Binds the shared proxy digest to the module algorithm name "WHIRLPOOL" and declares a digest
 * length of 64 bytes (512 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class WhirlpoolMOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "WHIRLPOOL";

  public WhirlpoolMOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,64);
  }
}
