// Stand-in for the maker's X.509 library (outside code): the qualified certificate statements
// extension (1.3.6.1.5.5.7.1.3), a SEQUENCE of QCStatement.
// The value is decoded by BouncyCastle (DerCoder).
package iaik.x509.extensions.qualified;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.qualified.structures.QCStatement;

public class QCStatements extends V3Extension {
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.3", "QCStatements");

  private SEQUENCE statements_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    if (!(obj instanceof SEQUENCE)) {
      throw new X509ExtensionException("QCStatements must be a SEQUENCE");
    }
    statements_ = (SEQUENCE) obj;
  }

  public QCStatement[] getQCStatements() throws X509ExtensionException {
    QCStatement[] result = new QCStatement[statements_.countComponents()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new QCStatement(statements_.getComponentAt(i));
    }
    return result;
  }
}
