// Stand-in for the maker's X.509 library (outside code): the policy mappings extension
// (2.5.29.33), a SEQUENCE of (issuerDomainPolicy, subjectDomainPolicy) pairs read with
// BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyMapping;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

public class PolicyMappings extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.33", "PolicyMappings");

  private PolicyMapping[] mappings_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      ASN1Sequence seq = ASN1Sequence.getInstance(obj.toASN1Primitive());
      mappings_ = new PolicyMapping[seq.size()];
      for (int i = 0; i < mappings_.length; i++) {
        ASN1Sequence pair = ASN1Sequence.getInstance(seq.getObjectAt(i));
        mappings_[i] = new PolicyMapping(
            new ObjectID(ASN1ObjectIdentifier.getInstance(pair.getObjectAt(0)).getId()),
            new ObjectID(ASN1ObjectIdentifier.getInstance(pair.getObjectAt(1)).getId()));
      }
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Cannot parse PolicyMappings: " + e.getMessage());
    }
  }

  public PolicyMapping[] getMappings() {
    return mappings_;
  }
}
