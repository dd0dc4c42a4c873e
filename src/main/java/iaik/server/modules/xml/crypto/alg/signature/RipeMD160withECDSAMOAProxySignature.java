/*
 * Signs through the key module as "RIPEMD160withECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class RipeMD160withECDSAMOAProxySignature extends MOAProxySignature
{
  public RipeMD160withECDSAMOAProxySignature()
  {
    super("RIPEMD160withECDSA", true);
  }
}
