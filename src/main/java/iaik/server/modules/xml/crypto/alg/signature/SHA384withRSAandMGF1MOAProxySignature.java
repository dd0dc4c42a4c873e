/*
 * Signs through the key module as "SHA384withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class SHA384withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public SHA384withRSAandMGF1MOAProxySignature()
  {
    super("SHA384withRSAandMGF1", false);
  }
}
