// Stand-in for the maker's CMS library (outside code): CMS signature algorithm identifiers not
// held by AlgorithmID (ECDSA with SHA-2, and the BSI plain ECDSA forms).
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;

/**
 * Holds ECDSA signature algorithm identifiers, each built once, when the class loads, from a
 * dotted OID string and a display name.
 */
public class CMSAlgorithmID {
  public static final AlgorithmID ecdsa_With_SHA224 = id("1.2.840.10045.4.3.1", "ecdsa-with-SHA224");
  public static final AlgorithmID ecdsa_With_SHA256 = id("1.2.840.10045.4.3.2", "ecdsa-with-SHA256");
  public static final AlgorithmID ecdsa_With_SHA384 = id("1.2.840.10045.4.3.3", "ecdsa-with-SHA384");
  public static final AlgorithmID ecdsa_With_SHA512 = id("1.2.840.10045.4.3.4", "ecdsa-with-SHA512");
  public static final AlgorithmID ecdsa_plain_With_SHA1 = id("0.4.0.127.0.7.1.1.4.1.1", "ecdsa-plain-SHA1");
  public static final AlgorithmID ecdsa_plain_With_SHA224 = id("0.4.0.127.0.7.1.1.4.1.2", "ecdsa-plain-SHA224");
  public static final AlgorithmID ecdsa_plain_With_SHA256 = id("0.4.0.127.0.7.1.1.4.1.3", "ecdsa-plain-SHA256");
  public static final AlgorithmID ecdsa_plain_With_SHA384 = id("0.4.0.127.0.7.1.1.4.1.4", "ecdsa-plain-SHA384");
  public static final AlgorithmID ecdsa_plain_With_SHA512 = id("0.4.0.127.0.7.1.1.4.1.5", "ecdsa-plain-SHA512");
  public static final AlgorithmID ecdsa_plain_With_RIPEMD160 = id("0.4.0.127.0.7.1.1.4.1.6", "ecdsa-plain-RIPEMD160");

  private static AlgorithmID id(String oid, String name) {
    return new AlgorithmID(new ObjectID(oid, name));
  }
}
