/*
 * Signs through the key module as "SHA512withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA512withRSAMOAProxySignature extends MOAProxySignature
{
  public SHA512withRSAMOAProxySignature()
  {
    super("SHA512withRSA", false);
  }
}
