/*
 * Binds the shared proxy digest to the module algorithm name "SHA-512" and declares a digest
 * length of 64 bytes (512 bits).
 */
package iaik.server.modules.xml.crypto.alg.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class SHA512MOAProxyMessageDigest extends MOAProxyMessageDigest
{
  private static final String ALGORITHM = "SHA-512";

  public SHA512MOAProxyMessageDigest()
    throws NoSuchAlgorithmException, NoSuchProviderException
  {
    super(ALGORITHM,64);
  }
}
