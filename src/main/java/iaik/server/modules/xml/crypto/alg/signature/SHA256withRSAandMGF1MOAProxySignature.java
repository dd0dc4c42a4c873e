/*
 * Signs through the key module as "SHA256withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA256withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public SHA256withRSAandMGF1MOAProxySignature()
  {
    super("SHA256withRSAandMGF1", false);
  }
}
