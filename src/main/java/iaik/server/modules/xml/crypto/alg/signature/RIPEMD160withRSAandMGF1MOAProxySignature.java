/*
 * Signs through the key module as "RIPEMD160withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class RIPEMD160withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public RIPEMD160withRSAandMGF1MOAProxySignature()
  {
    super("RIPEMD160withRSAandMGF1", false);
  }
}
