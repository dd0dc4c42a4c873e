// Stand-in for the maker's ASN.1 library (outside code): one issuer/subject domain policy pair of
// the policy mappings extension. Plain data; PolicyMappings parses it with BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public class PolicyMapping {
  private final ObjectID issuerDomainPolicy_;
  private final ObjectID subjectDomainPolicy_;

  public PolicyMapping(ObjectID issuerDomainPolicy, ObjectID subjectDomainPolicy) {
    issuerDomainPolicy_ = issuerDomainPolicy;
    subjectDomainPolicy_ = subjectDomainPolicy;
  }

  public ObjectID getIssuerDomainPolicy() {
    return issuerDomainPolicy_;
  }

  public ObjectID getSubjectDomainPolicy() {
    return subjectDomainPolicy_;
  }
}
