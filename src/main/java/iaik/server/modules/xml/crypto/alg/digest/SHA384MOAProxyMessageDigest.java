/*
 * Binds the shared proxy digest to the module algorithm name "SHA-384" and declares a digest
 * length of 48 bytes (384 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SHA384MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "SHA-384";

  public SHA384MOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,48);
  }
}
