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

  /** An engine hashing the data with the given digest algorithm while it is read. */
  public InputStreamHashEngine getInputStreamHashEngine(AlgorithmID digestAlgorithm,
      java.io.InputStream data) throws NoSuchAlgorithmException {
    final java.security.DigestInputStream in = new java.security.DigestInputStream(data,
        MessageDigest.getInstance(jcaName(digestAlgorithm), BC));
    return new InputStreamHashEngine() {
      public java.io.InputStream getInputStream() {
        return in;
      }

      public byte[] getHash() {
        return in.getMessageDigest().digest();
      }
    };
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
