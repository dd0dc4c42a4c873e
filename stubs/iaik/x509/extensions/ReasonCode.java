// Stand-in for the maker's X.509 library (outside code): the CRL entry reason code extension
// (2.5.29.21), an ENUMERATED read with BouncyCastle.
package iaik.x509.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import org.bouncycastle.asn1.ASN1Enumerated;

public class ReasonCode extends V3Extension {
  public static final ObjectID oid = new ObjectID("2.5.29.21", "ReasonCode");

  static {
    X509Extensions.register(oid, ReasonCode.class);
  }

  private int reasonCode_;

  public ReasonCode() {
  }

  public ReasonCode(int reasonCode) {
    reasonCode_ = reasonCode;
  }

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      reasonCode_ = ASN1Enumerated.getInstance(obj.toASN1Primitive()).intValueExact();
    } catch (RuntimeException e) {
      throw new X509ExtensionException("Bad reason code: " + e.getMessage());
    }
  }

  public int getReasonCode() {
    return reasonCode_;
  }
}
