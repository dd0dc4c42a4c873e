// Stand-in for the maker's OCSP library (outside code): the answer of an OCSP response for one
// certificate, handed on to BouncyCastle's SingleResp.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.X509Extensions;
import iaik.x509.ocsp.extensions.ArchiveCutoff;
import java.util.Date;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.ocsp.SingleResp;

public class SingleResponse {
  private final SingleResp resp_;

  SingleResponse(SingleResp resp) {
    resp_ = resp;
  }

  public CertID getCertID() {
    return new CertID(resp_.getCertID().toASN1Primitive());
  }

  public CertStatus getCertStatus() {
    return new CertStatus(resp_.getCertStatus());
  }

  public Date getThisUpdate() {
    return resp_.getThisUpdate();
  }

  public Date getNextUpdate() {
    return resp_.getNextUpdate();
  }

  /** The archive cutoff of this single response, or null when absent. */
  public Date getArchiveCutoff() throws X509ExtensionInitException {
    ArchiveCutoff cutoff = (ArchiveCutoff) decode(
        resp_.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_archive_cutoff), ArchiveCutoff.oid);
    return cutoff == null ? null : cutoff.getCutoffTime();
  }

  static V3Extension decode(Extension ext, ObjectID oid) throws X509ExtensionInitException {
    if (ext == null) {
      return null;
    }
    try {
      V3Extension extension = X509Extensions.create(oid);
      extension.setCritical(ext.isCritical());
      extension.init(DerCoder.decode(ext.getExtnValue().getOctets()));
      return extension;
    } catch (CodingException | X509ExtensionException e) {
      throw new X509ExtensionInitException("Cannot decode extension " + oid.getID() + ": " + e.getMessage());
    }
  }
}
