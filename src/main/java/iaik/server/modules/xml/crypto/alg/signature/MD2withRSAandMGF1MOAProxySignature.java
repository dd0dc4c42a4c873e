/*
 * Signs through the key module as "MD2withRSAandMGF1", returning its value unchanged.
 */
package iaik.server.modules.xml.crypto.alg.signature;

public class MD2withRSAandMGF1MOAProxySignature extends MOAProxySignature
{
  public MD2withRSAandMGF1MOAProxySignature()
  {
    super("MD2withRSAandMGF1", false);
  }
}
