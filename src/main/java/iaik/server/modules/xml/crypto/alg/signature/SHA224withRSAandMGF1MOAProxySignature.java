/*
 * Signs through the key module as "SHA224withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA224withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public SHA224withRSAandMGF1MOAProxySignature()
  {
    super("SHA224withRSAandMGF1", false);
  }
}
