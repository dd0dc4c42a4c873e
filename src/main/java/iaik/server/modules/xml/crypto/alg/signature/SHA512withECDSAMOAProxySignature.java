/*
 * Signs through the key module as "SHA512withECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA512withECDSAMOAProxySignature extends MOAProxySignature
{
  public SHA512withECDSAMOAProxySignature()
  {
    super("SHA512withECDSA", true);
  }
}
