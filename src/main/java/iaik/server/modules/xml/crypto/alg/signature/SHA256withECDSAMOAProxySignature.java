/*
 * Signs through the key module as "SHA256withECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA256withECDSAMOAProxySignature extends MOAProxySignature
{
  public SHA256withECDSAMOAProxySignature()
  {
    super("SHA256withECDSA", true);
  }
}
