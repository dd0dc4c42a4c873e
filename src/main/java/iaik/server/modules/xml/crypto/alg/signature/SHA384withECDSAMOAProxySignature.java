/*
 * Signs through the key module as "SHA384withECDSA", converting DER to r and s.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA384withECDSAMOAProxySignature extends MOAProxySignature
{
  public SHA384withECDSAMOAProxySignature()
  {
    super("SHA384withECDSA", true);
  }
}
