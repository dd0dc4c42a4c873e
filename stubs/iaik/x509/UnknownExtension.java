// Stand-in for the maker's X.509 library (outside code): an extension with no registered class.
// Plain data: callers ask such an extension for no more than its presence and criticality, so
// its value is not kept.
package iaik.x509;

import iaik.asn1.ASN1Object;

public class UnknownExtension extends V3Extension {
  public void init(ASN1Object obj) {
  }
}
