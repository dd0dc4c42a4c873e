// Stand-in for the maker's X.509 library (outside code): one qualified certificate statement,
// SEQUENCE { statementId OBJECT IDENTIFIER, statementInfo ANY OPTIONAL }.
// Plain data over the value BouncyCastle decoded.
package iaik.x509.extensions.qualified.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.X509ExtensionException;

public class QCStatement {
  private final ObjectID statementID_;

  public QCStatement(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof SEQUENCE) || !(((SEQUENCE) obj).getComponentAt(0) instanceof ObjectID)) {
      throw new X509ExtensionException("Invalid QCStatement");
    }
    statementID_ = (ObjectID) ((SEQUENCE) obj).getComponentAt(0);
  }

  public ObjectID getStatementID() {
    return statementID_;
  }
}
