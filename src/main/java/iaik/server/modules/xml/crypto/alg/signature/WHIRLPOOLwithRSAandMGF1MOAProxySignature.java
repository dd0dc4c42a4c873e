/*
 * Signs through the key module as "WHIRLPOOLwithRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class WHIRLPOOLwithRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public WHIRLPOOLwithRSAandMGF1MOAProxySignature()
  {
    super("WHIRLPOOLwithRSAandMGF1", false);
  }
}
