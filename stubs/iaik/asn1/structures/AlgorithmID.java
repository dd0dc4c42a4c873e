// Stand-in for the maker's ASN.1 library (outside code): an algorithm identifier, equal by its
// OID; hands on to BouncyCastle's AlgorithmIdentifier.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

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

  private final ObjectID algorithm_;

  public AlgorithmID(ObjectID algorithm) {
    algorithm_ = algorithm;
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
