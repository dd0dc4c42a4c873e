/*
 * Signs through the key module as "RIPEMD128withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class RIPEMD128withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public RIPEMD128withRSAandMGF1MOAProxySignature()
  {
    super("RIPEMD128withRSAandMGF1", false);
  }
}
