// Stand-in for the maker's ASN.1 library (outside code): an algorithm identifier, equal by its
// OID; hands on to BouncyCastle's AlgorithmIdentifier (digest algorithms found by name through its
// DefaultDigestAlgorithmIdentifierFinder).
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

public class AlgorithmID {
  public static final AlgorithmID sha1 = new AlgorithmID(new ObjectID("1.3.14.3.2.26", "SHA-1"));
  public static final AlgorithmID sha224 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.4", "SHA-224"));
  public static final AlgorithmID sha256 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1", "SHA-256"));
  public static final AlgorithmID sha384 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.2", "SHA-384"));
  public static final AlgorithmID sha512 = new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.3", "SHA-512"));
  public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption"));
  public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.11", "sha256WithRSAEncryption"));
  public static final AlgorithmID sha384WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.12", "sha384WithRSAEncryption"));
  public static final AlgorithmID sha512WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.13", "sha512WithRSAEncryption"));
  public static final AlgorithmID dsaWithSHA1 = new AlgorithmID(new ObjectID("1.2.840.10040.4.3", "dsaWithSHA1"));
  public static final AlgorithmID ecdsa_With_SHA1 = new AlgorithmID(new ObjectID("1.2.840.10045.4.1", "ecdsa-with-SHA1"));
  // the algorithms the CMS and PDF verification map to names (SHA is SHA-1)
  public static final AlgorithmID sha = new AlgorithmID(new ObjectID("1.3.14.3.2.26", "SHA"));
  public static final AlgorithmID md2 = new AlgorithmID(new ObjectID("1.2.840.113549.2.2", "MD2"));
  public static final AlgorithmID md5 = new AlgorithmID(new ObjectID("1.2.840.113549.2.5", "MD5"));
  public static final AlgorithmID ripeMd128 = new AlgorithmID(new ObjectID("1.3.36.3.2.2", "RIPEMD128"));
  public static final AlgorithmID ripeMd160 = new AlgorithmID(new ObjectID("1.3.36.3.2.1", "RIPEMD160"));
  public static final AlgorithmID whirlpool = new AlgorithmID(new ObjectID("1.0.10118.3.0.55", "WHIRLPOOL"));
  public static final AlgorithmID rsa = new AlgorithmID(new ObjectID("2.5.8.1.1", "rsa"));
  public static final AlgorithmID rsaEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.1", "rsaEncryption"));
  public static final AlgorithmID md2WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.2", "md2WithRSAEncryption"));
  public static final AlgorithmID md5WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.4", "md5WithRSAEncryption"));
  public static final AlgorithmID sha224WithRSAEncryption = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.14", "sha224WithRSAEncryption"));
  public static final AlgorithmID sha1WithRSAEncryption_ = new AlgorithmID(new ObjectID("1.3.14.3.2.29", "sha1WithRSASignature"));
  public static final AlgorithmID rsaSignatureWithRipemd128 = new AlgorithmID(new ObjectID("1.3.36.3.3.1.3", "rsaSignatureWithRipemd128"));
  public static final AlgorithmID rsaSignatureWithRipemd160 = new AlgorithmID(new ObjectID("1.3.36.3.3.1.2", "rsaSignatureWithRipemd160"));
  public static final AlgorithmID rsassaPss = new AlgorithmID(new ObjectID("1.2.840.113549.1.1.10", "rsassaPss"));
  public static final AlgorithmID dsaWithSHA = new AlgorithmID(new ObjectID("1.3.14.3.2.13", "dsaWithSHA"));
  public static final AlgorithmID dsa_With_SHA1 = new AlgorithmID(new ObjectID("1.3.14.3.2.27", "dsaWithSHA1"));
  public static final AlgorithmID ecdsa = new AlgorithmID(new ObjectID("1.2.840.10045.2.1", "ecdsa"));

  private final ObjectID algorithm_;

  public AlgorithmID(ObjectID algorithm) {
    algorithm_ = algorithm;
  }

  public AlgorithmID(ObjectID algorithm, String name) {
    this(new ObjectID(algorithm.getID(), name));
  }

  /** The digest algorithm of that name (for example "SHA-256"), or null when unknown. */
  public static AlgorithmID getAlgorithmID(String name) {
    try {
      AlgorithmIdentifier id = new DefaultDigestAlgorithmIdentifierFinder().find(name);
      return id == null ? null : new AlgorithmID(new ObjectID(id.getAlgorithm().getId()), name);
    } catch (RuntimeException e) {
      return null;
    }
  }

  public ObjectID getAlgorithm() {
    return algorithm_;
  }

  public String getName() {
    return algorithm_.getName();
  }

  /** The BouncyCastle form; the PKCS#1 RSA algorithms carry NULL parameters, the others none. */
  public AlgorithmIdentifier toAlgorithmIdentifier() {
    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(algorithm_.getID());
    return algorithm_.getID().startsWith("1.2.840.113549.1.1.")
        ? new AlgorithmIdentifier(oid, DERNull.INSTANCE) : new AlgorithmIdentifier(oid);
  }

  public boolean equals(Object other) {
    return other instanceof AlgorithmID && ((AlgorithmID) other).algorithm_.equals(algorithm_);
  }

  public int hashCode() {
    return algorithm_.hashCode();
  }

  public String toString() {
    return getName();
  }
}
