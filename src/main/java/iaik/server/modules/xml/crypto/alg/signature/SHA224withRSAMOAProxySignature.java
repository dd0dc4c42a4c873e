/*
 * Signs through the key module as "SHA224withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA224withRSAMOAProxySignature extends MOAProxySignature
{
  public SHA224withRSAMOAProxySignature()
  {
    super("SHA224withRSA", false);
  }
}
