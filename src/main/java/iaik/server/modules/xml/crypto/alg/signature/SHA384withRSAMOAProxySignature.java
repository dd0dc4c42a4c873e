/*
 * Signs through the key module as "SHA384withRSA", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA384withRSAMOAProxySignature extends MOAProxySignature
{
  public SHA384withRSAMOAProxySignature()
  {
    super("SHA384withRSA", false);
  }
}
