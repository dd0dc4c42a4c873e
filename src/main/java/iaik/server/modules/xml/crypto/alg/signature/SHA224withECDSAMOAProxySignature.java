/*
 * Signs through the key module as "SHA224withECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA224withECDSAMOAProxySignature extends MOAProxySignature
{
  public SHA224withECDSAMOAProxySignature()
  {
    super("SHA224withECDSA", true);
  }
}
