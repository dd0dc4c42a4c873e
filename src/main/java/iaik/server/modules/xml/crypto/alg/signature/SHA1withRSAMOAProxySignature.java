/*
 * Signs through the key module as "SHA1withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA1withRSAMOAProxySignature extends MOAProxySignature
{
  public SHA1withRSAMOAProxySignature()
  {
    super("SHA1withRSA", false);
  }
}
