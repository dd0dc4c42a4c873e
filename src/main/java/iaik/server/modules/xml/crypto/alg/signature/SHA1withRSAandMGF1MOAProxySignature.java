/*
 * Signs through the key module as "SHA1withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA1withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public SHA1withRSAandMGF1MOAProxySignature()
  {
    super("SHA1withRSAandMGF1", false);
  }
}
