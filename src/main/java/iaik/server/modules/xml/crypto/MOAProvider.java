/*
 * Builds a JCA provider whose table maps XML signature algorithm URIs, instead of short names such
 * as SHA-256, to proxy SPI classes. The constructor hands name, version 1.0 and info text to
 * Provider, then fills the table inside a privileged block. Every key has the form Type.URI, so
 * asking this provider for a MessageDigest or Signature by URI makes the JCA framework load the
 * mapped class and build it through its public no-argument constructor. The digest proxies shown
 * route hashing through the server's crypto module.
 */
package iaik.server.modules.xml.crypto;

import iaik.server.modules.xml.crypto.alg.Algorithms;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

public final class MOAProvider extends Provider
{
  /**
   * This repeats the 1.0 passed to the superclass constructor, so changing only one of them makes
   * this constant disagree with getVersion().
   */
  public static final double VERSION = 1.0D;
  private static final String NAME = "IAIK-MOA";
  private static final String INFO = "IAIK-MOA v1.0";
  private static final String SIG_PACKAGE = "iaik.server.modules.xml.crypto.alg.signature.";
  private static final String MD_PACKAGE = "iaik.server.modules.xml.crypto.alg.digest.";
  private static final String MD = "MessageDigest.";
  private static final String SIG = "Signature.";

  public MOAProvider()
  {
    super("IAIK-MOA", 1.0D, "IAIK-MOA v1.0");
    // Provider.put is permission-checked when a security manager is active, so the table is filled
    // with this code's own permissions rather than those of whoever constructs the provider.
    AccessController.doPrivileged(new PrivilegedAction()
    {
      public Object run() {
        MOAProvider.this.addAlgorithms();
        return null;
      }
    });
  }

  /**
   * Entries are plain Hashtable puts, so a later put with an equal key silently replaces the
   * earlier class name. Class names are only strings here and are not resolved until a lookup asks
   * for them.
   */
  private void addAlgorithms()
  {
    // A lookup such as MessageDigest.getInstance(sha256 URI, provider) finds the key
    // "MessageDigest.<URI>" and instantiates SHA256MOAProxyMessageDigest, which reports a digest
    // length of 32 bytes.
    put("MessageDigest.http://www.w3.org/2000/09/xmldsig#sha1", "iaik.server.modules.xml.crypto.alg.digest.SHA1MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#sha224", "iaik.server.modules.xml.crypto.alg.digest.SHA224MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmlenc#sha256", "iaik.server.modules.xml.crypto.alg.digest.SHA256MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#sha384", "iaik.server.modules.xml.crypto.alg.digest.SHA384MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmlenc#sha512", "iaik.server.modules.xml.crypto.alg.digest.SHA512MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmlenc#ripemd160", "iaik.server.modules.xml.crypto.alg.digest.RipeMD160MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2001/04/xmldsig-more#md5", "iaik.server.modules.xml.crypto.alg.digest.MD5MOAProxyMessageDigest");
    put("MessageDigest.http://www.w3.org/2007/05/xmldsig-more#whirlpool", "iaik.server.modules.xml.crypto.alg.digest.WhirlpoolMOAProxyMessageDigest");
    put("Signature.http://www.w3.org/2000/09/xmldsig#rsa-sha1", "iaik.server.modules.xml.crypto.alg.signature.SHA1withRSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "iaik.server.modules.xml.crypto.alg.signature.SHA224withRSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "iaik.server.modules.xml.crypto.alg.signature.SHA256withRSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "iaik.server.modules.xml.crypto.alg.signature.SHA384withRSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "iaik.server.modules.xml.crypto.alg.signature.SHA512withRSAMOAProxySignature");
    



    // The URI comes from a constant rather than a literal. It maps to the same class as the
    // literal rsa-ripemd160 key below, so if both strings are equal the second put just rewrites
    // an identical entry.
    put("Signature." + Algorithms.SIGNATURE_RSA_RIPEMD160, "iaik.server.modules.xml.crypto.alg.signature.RipeMD160withRSAMOAProxySignature");
    






    put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160", "iaik.server.modules.xml.crypto.alg.signature.RipeMD160withRSAMOAProxySignature");
    







    put("Signature.http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "iaik.server.modules.xml.crypto.alg.signature.MD5withRSAMOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool", "iaik.server.modules.xml.crypto.alg.signature.WhirlpoolWithRSAMOAProxySignature");
    // This URI names no hash. The same URI is also registered under AlgorithmParameters further
    // down, so this provider can also supply parameter objects for it.
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#rsa-pss", "iaik.server.modules.xml.crypto.alg.signature.RSASSAPSSMOAProxySignature");
    // Each MGF1 variant has its own URI and its own class, one per hash named in the URI.
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.SHA1withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.SHA224withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.SHA256withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.SHA384withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.SHA512withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#md2-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.MD2withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.MD5withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#ripemd128-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.RIPEMD128withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.RIPEMD160withRSAandMGF1MOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1", "iaik.server.modules.xml.crypto.alg.signature.WHIRLPOOLwithRSAandMGF1MOAProxySignature");
    // This is the only non-digest, non-signature entry, and its class lies outside the proxy
    // packages used by every other entry.
    put("AlgorithmParameters.http://www.w3.org/2007/05/xmldsig-more#rsa-pss", "iaik.xml.crypto.alg.signature.RSASSAPSSAlgorithmParameter");
    // DSA has only a SHA-1 entry, while RSA and ECDSA are registered for several hashes.
    put("Signature.http://www.w3.org/2000/09/xmldsig#dsa-sha1", "iaik.server.modules.xml.crypto.alg.signature.SHA1withDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "iaik.server.modules.xml.crypto.alg.signature.SHA1withECDSAMOAProxySignature");
    // This is a second namespace URI for ECDSA with SHA-1, mapped to the same class as the entry
    // above. Signatures naming either URI therefore run identical SPI code.
    put("Signature.http://www.buergerkarte.at/namespaces/ecdsa/20020630#ecdsa-sha1", "iaik.server.modules.xml.crypto.alg.signature.SHA1withECDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224", "iaik.server.modules.xml.crypto.alg.signature.SHA224withECDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "iaik.server.modules.xml.crypto.alg.signature.SHA256withECDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "iaik.server.modules.xml.crypto.alg.signature.SHA384withECDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "iaik.server.modules.xml.crypto.alg.signature.SHA512withECDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160", "iaik.server.modules.xml.crypto.alg.signature.RipeMD160withECDSAMOAProxySignature");
    put("Signature.http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool", "iaik.server.modules.xml.crypto.alg.signature.WhirlpoolWithECDSAMOAProxySignature");
  }
}
