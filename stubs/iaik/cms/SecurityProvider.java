// Stand-in for the maker's CMS library (outside code): the hooks through which CMS objects hash
// and sign. The defaults hand on to the JCA with BouncyCastle's provider; a subclass may route
// them elsewhere.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public class SecurityProvider {
  static final BouncyCastleProvider BC = new BouncyCastleProvider();

  /** The hash of the data with the given digest algorithm. */
  public byte[] getHash(AlgorithmID digestAlgorithm, byte[] data) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(jcaName(digestAlgorithm), BC).digest(data);
  }

  /**
   * The signature value over the DER encoded signed attributes of a SignerInfo.
   */
  public byte[] signSignedAttributes(AlgorithmID signatureAlgorithm, AlgorithmID digestAlgorithm,
      PrivateKey key, byte[] signedAttributes) throws GeneralSecurityException {
    Signature signature = Signature.getInstance(jcaName(signatureAlgorithm), BC);
    signature.initSign(key);
    signature.update(signedAttributes);
    return signature.sign();
  }

  private static String jcaName(AlgorithmID algorithm) {
    return new DefaultAlgorithmNameFinder().getAlgorithmName(
        new ASN1ObjectIdentifier(algorithm.getAlgorithm().getID()));
  }
}
