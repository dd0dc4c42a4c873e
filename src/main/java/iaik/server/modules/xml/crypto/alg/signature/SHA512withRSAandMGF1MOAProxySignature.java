/*
 * Signs through the key module as "SHA512withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA512withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public SHA512withRSAandMGF1MOAProxySignature()
  {
    super("SHA512withRSAandMGF1", false);
  }
}
