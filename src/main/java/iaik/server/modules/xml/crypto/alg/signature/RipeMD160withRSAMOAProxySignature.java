/*
 * Signs through the key module as "RIPEMD160withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class RipeMD160withRSAMOAProxySignature extends MOAProxySignature
{
  public RipeMD160withRSAMOAProxySignature()
  {
    super("RIPEMD160withRSA", false);
  }
}
