// Stand-in for the maker's JCA providers (outside code) that the crypto and key modules look up by
// the names "IAIK", "IAIK_ECC" and "IAIK ECCelerate": a provider under that name that hands the
// work on to BouncyCastle, offering BouncyCastle's engines under the algorithm names that
// iaik.server.modules.crypto.Util asks for. "IAIK" offers the message digests and the RSA/DSA
// signatures, the other two names the ECDSA signatures. Names BouncyCastle lacks are not offered.
package iaik.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class StandInProvider extends Provider {
  private static final Provider BC = new BouncyCastleProvider();

  private static final String[] DIGESTS = {"SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512",
      "MD5", "MD2", "RIPEMD128", "RIPEMD160", "Whirlpool"};

  private static final String[] SIGNATURES = {"SHA1withRSA", "SHA256withRSA", "SHA384withRSA",
      "SHA512withRSA", "MD5withRSA", "MD2withRSA", "RIPEMD128withRSA", "RIPEMD160withRSA",
      "WHIRLPOOLwithRSA", "SHA1withDSA", "ECDSA", "SHA224withECDSA", "SHA256withECDSA",
      "SHA384withECDSA", "SHA512withECDSA", "SHA1withECDSAPlain", "SHA224withECDSAPlain",
      "SHA256withECDSAPlain", "SHA384withECDSAPlain", "SHA512withECDSAPlain", "RIPEMD160withECDSA",
      "RIPEMD160withECDSAPlain", "WHIRLPOOLwithECDSA", "RSASSA-PSS", "SHA1withRSAandMGF1",
      "SHA224withRSAandMGF1", "SHA256withRSAandMGF1", "SHA384withRSAandMGF1", "SHA512withRSAandMGF1",
      "MD2withRSAandMGF1", "MD5withRSAandMGF1", "RIPEMD128withRSAandMGF1", "RIPEMD160withRSAandMGF1",
      "WHIRLPOOLwithRSAandMGF1", "RSA", "RawDSA", "RawECDSA", "RawECDSAPlain"};

  /** A provider under the given name: "IAIK" for the core engines, any other for ECDSA. */
  public StandInProvider(String name) {
    super(name, "1.0", name + " stand-in on BouncyCastle");
    boolean ecc = !"IAIK".equals(name);
    if (!ecc) {
      for (String digest : DIGESTS) {
        alias("MessageDigest", digest, digest);
      }
    }
    for (String signature : SIGNATURES) {
      if (signature.contains("ECDSA") == ecc) {
        alias("Signature", signature, bcName(signature));
      }
    }
  }

  /** BouncyCastle's name: "Raw..." is "NONEwith...", "...withECDSAPlain" is "...withPLAIN-ECDSA". */
  private static String bcName(String name) {
    if (name.startsWith("Raw")) {
      name = "NONEwith" + name.substring(3);
    }
    if (name.endsWith("ECDSAPlain")) {
      name = name.substring(0, name.length() - "ECDSAPlain".length()) + "PLAIN-ECDSA";
    }
    return name;
  }

  private void alias(String type, String name, String bcName) {
    final Provider.Service target = BC.getService(type, bcName);
    if (target == null) {
      return;
    }
    putService(new Provider.Service(this, type, name, target.getClassName(), null, null) {
      public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
        return target.newInstance(parameter);
      }

      public boolean supportsParameter(Object parameter) {
        return target.supportsParameter(parameter);
      }
    });
  }
}
