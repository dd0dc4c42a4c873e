/*
 * Signs through the key module as "WHIRLPOOLwithECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class WhirlpoolWithECDSAMOAProxySignature extends MOAProxySignature
{
  public WhirlpoolWithECDSAMOAProxySignature()
  {
    super("WHIRLPOOLwithECDSA", true);
  }
}
