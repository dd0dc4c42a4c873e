/*
 * Signs through the key module as "MD5withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class MD5withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public MD5withRSAandMGF1MOAProxySignature()
  {
    super("MD5withRSAandMGF1", false);
  }
}
