// Stand-in for the maker's X.509 library (outside code): a certificate extension that parses its
// own value (init) from the decoded extension value.
// An abstract base; the subclasses parse with BouncyCastle.
package iaik.x509;

import iaik.asn1.ASN1Object;

public abstract class V3Extension {
  private boolean critical_;

  public abstract void init(ASN1Object obj) throws X509ExtensionException;

  public boolean isCritical() {
    return critical_;
  }

  public void setCritical(boolean critical) {
    critical_ = critical;
  }
}
