/*
 * Signs through the key module as "MD5withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class MD5withRSAMOAProxySignature extends MOAProxySignature
{
  public MD5withRSAMOAProxySignature()
  {
    super("MD5withRSA", false);
  }
}
