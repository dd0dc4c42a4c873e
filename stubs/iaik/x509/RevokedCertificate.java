// Stand-in for the maker's X.509 library (outside code): an entry of an X.509 CRL, handed on to
// the JDK's X509CRLEntry.
package iaik.x509;

import iaik.asn1.ObjectID;
import java.security.cert.X509CRLEntry;
import java.util.Date;

public class RevokedCertificate {
  private final X509CRLEntry entry_;

  RevokedCertificate(X509CRLEntry entry) {
    entry_ = entry;
  }

  public Date getRevocationDate() {
    return entry_.getRevocationDate();
  }

  /** The entry extension of that OID, or null when absent. */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return X509CRL.decode(oid, entry_.getExtensionValue(oid.getID()), entry_.getCriticalExtensionOIDs());
  }
}
