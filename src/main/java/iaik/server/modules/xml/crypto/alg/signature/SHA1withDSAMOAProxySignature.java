/*
 * Signs through the key module as "SHA1withDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA1withDSAMOAProxySignature extends MOAProxySignature
{
  public SHA1withDSAMOAProxySignature()
  {
    super("SHA1withDSA", true);
  }
}
