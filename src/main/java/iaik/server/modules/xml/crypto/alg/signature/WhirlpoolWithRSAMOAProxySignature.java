/*
 * Signs through the key module as "WHIRLPOOLwithRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class WhirlpoolWithRSAMOAProxySignature extends MOAProxySignature
{
  public WhirlpoolWithRSAMOAProxySignature()
  {
    super("WHIRLPOOLwithRSA", false);
  }
}
