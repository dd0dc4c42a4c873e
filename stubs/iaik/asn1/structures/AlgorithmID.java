// Stand-in for the maker's ASN.1 library (outside code): an algorithm identifier, looked up by
// name through BouncyCastle's digest algorithm finder.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

public class AlgorithmID {
  private final ObjectID algorithm_;
  private final String name_;

  public AlgorithmID(ObjectID algorithm, String name) {
    algorithm_ = algorithm;
    name_ = name;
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

  /** The name the algorithm was looked up with. */
  public String getName() {
    return name_;
  }

  public boolean equals(Object other) {
    return other instanceof AlgorithmID && ((AlgorithmID) other).algorithm_.equals(algorithm_);
  }

  public int hashCode() {
    return algorithm_.hashCode();
  }

  public String toString() {
    return name_;
  }
}
