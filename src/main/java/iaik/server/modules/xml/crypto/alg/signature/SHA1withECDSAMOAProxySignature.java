/*
 * Signs through the key module as "SHA1withECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA1withECDSAMOAProxySignature extends MOAProxySignature
{
  public SHA1withECDSAMOAProxySignature()
  {
    super("SHA1withECDSA", true);
  }
}
