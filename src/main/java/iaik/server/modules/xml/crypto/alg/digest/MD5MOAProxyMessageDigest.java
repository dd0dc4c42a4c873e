/*
 * Binds the shared proxy digest to the module algorithm name "MD5" and declares a digest length of
 * 16 bytes (128 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class MD5MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "MD5";

  public MD5MOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,16);
  }
}
