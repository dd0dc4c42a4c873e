/*
 * Binds the shared proxy digest to the module algorithm name "SHA-1" and declares a digest length
 * of 20 bytes (160 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;

public class SHA1MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "SHA-1";

  public SHA1MOAProxyMessageDigest()
    throws NoSuchAlgorithmException
  {
    super(ALGORITHM,20);
  }
}
