/*
 * Binds the shared proxy digest to the module algorithm name "SHA-256" and declares a digest
 * length of 32 bytes (256 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SHA256MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "SHA-256";

  public SHA256MOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,32);
  }
}
