package iaik.server.modules.cmsverify;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.InputStreamHashEngine;
import iaik.cms.SecurityProvider;
import iaik.server.modules.crypto.AlgorithmUnavailableException;
import iaik.server.modules.crypto.CryptoModule;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

/**
 * Lets the CMS objects hash the signed content through the crypto module of the transaction.
 */
public class CMSSecurityProvider extends SecurityProvider {

  /**
   * The digest algorithms, each with the name the crypto module knows it by.
   */
  private static final AlgorithmID[] HASH_ALGORITHMS = new AlgorithmID[] {
      AlgorithmID.sha1, AlgorithmID.sha224, AlgorithmID.sha256,
      AlgorithmID.sha384, AlgorithmID.sha512, AlgorithmID.md5,
      AlgorithmID.md2, AlgorithmID.ripeMd128, AlgorithmID.ripeMd160,
      AlgorithmID.whirlpool };

  private static final String[] HASH_NAMES = new String[] { "SHA-1",
      "SHA-224", "SHA-256", "SHA-384", "SHA-512", "MD5", "MD2", "RIPEMD128",
      "RIPEMD160", "WHIRLPOOL" };

  protected CryptoModule cryptoModule_;

  public CMSSecurityProvider(CryptoModule cryptoModule) {
    cryptoModule_ = cryptoModule;
  }

  /**
   * Returns an engine of the crypto module hashing the data with the given digest algorithm.
   * 
   * @exception NoSuchAlgorithmException
   *              if the crypto module does not offer the algorithm
   */
  public InputStreamHashEngine getInputStreamHashEngine(
      AlgorithmID digestAlgorithm, InputStream data)
      throws NoSuchAlgorithmException {
    for (int i = 0; i < HASH_ALGORITHMS.length; i++) {
      if (HASH_ALGORITHMS[i].equals(digestAlgorithm)) {
        try {
          return new CMSInputStreamHashEngine(cryptoModule_
              .getInputStreamHashEngine(data, HASH_NAMES[i]));
        } catch (AlgorithmUnavailableException e) {
          throw new NoSuchAlgorithmException(e.getMessage());
        }
      }
    }
    throw new NoSuchAlgorithmException("Unsupported digest algorithm: "
        + digestAlgorithm);
  }
}
