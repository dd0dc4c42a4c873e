package iaik.server.modules.xml.crypto.alg;

/**
 * XML Signature algorithm URIs used by the MOA provider.
 */
public class Algorithms
{
  /** XMLDSIG algorithm URI: RSA with RIPEMD160. */
  public static final String SIGNATURE_RSA_RIPEMD160 = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
}
