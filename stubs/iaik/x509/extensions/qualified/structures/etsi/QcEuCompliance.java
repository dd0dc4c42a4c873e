// Stand-in for the maker's X.509 library (outside code): the ETSI QcCompliance statement id.
// Plain data.
package iaik.x509.extensions.qualified.structures.etsi;

import iaik.asn1.ObjectID;

public class QcEuCompliance {
  public static final ObjectID statementID = new ObjectID("0.4.0.1862.1.1", "QcCompliance");
}
