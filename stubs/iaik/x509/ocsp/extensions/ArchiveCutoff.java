// Stand-in for the maker's OCSP library (outside code): the OCSP archive cutoff extension
// (1.3.6.1.5.5.7.48.1.6), a GeneralizedTime read with BouncyCastle.
package iaik.x509.ocsp.extensions;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;
import java.text.ParseException;
import java.util.Date;
import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class ArchiveCutoff extends V3Extension {
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.48.1.6", "ArchiveCutoff");

  static {
    X509Extensions.register(oid, ArchiveCutoff.class);
  }

  private Date cutoffTime_;

  public void init(ASN1Object obj) throws X509ExtensionException {
    try {
      cutoffTime_ = ASN1GeneralizedTime.getInstance(obj.toASN1Primitive()).getDate();
    } catch (ParseException | RuntimeException e) {
      throw new X509ExtensionException("Bad archive cutoff: " + e.getMessage());
    }
  }

  public Date getCutoffTime() {
    return cutoffTime_;
  }
}
