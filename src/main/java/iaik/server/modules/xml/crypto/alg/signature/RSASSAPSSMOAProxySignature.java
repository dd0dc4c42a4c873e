/*
 * Signs through the key module as "RSASSA-PSS", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class RSASSAPSSMOAProxySignature extends MOAProxySignature
{
  public RSASSAPSSMOAProxySignature()
  {
    super("RSASSA-PSS", false);
  }
}
