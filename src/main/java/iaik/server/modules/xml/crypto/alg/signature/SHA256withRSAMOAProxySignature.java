/*
 * Signs through the key module as "SHA256withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA256withRSAMOAProxySignature extends MOAProxySignature
{
  public SHA256withRSAMOAProxySignature()
  {
    super("SHA256withRSA", false);
  }
}
