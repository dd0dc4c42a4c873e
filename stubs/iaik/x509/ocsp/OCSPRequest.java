// Stand-in for the maker's OCSP library (outside code): an OCSP request (request list and nonce),
// encoded by BouncyCastle's OCSPReqBuilder.
package iaik.x509.ocsp;

import iaik.x509.X509ExtensionException;
import java.io.IOException;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;

public class OCSPRequest {
  private Request[] requests_ = new Request[0];
  private byte[] nonce_;

  public void setRequestList(Request[] requests) {
    requests_ = requests;
  }

  public Request[] getRequestList() {
    return requests_;
  }

  /** Sets the value of the nonce extension: the DER encoding of the nonce OCTET STRING. */
  public void setNonce(byte[] nonce) throws X509ExtensionException {
    if (nonce == null || nonce.length < 2 || nonce[0] != 4) {
      throw new X509ExtensionException("The nonce must be a DER OCTET STRING");
    }
    nonce_ = nonce.clone();
  }

  public byte[] getEncoded() throws IOException {
    OCSPReqBuilder builder = new OCSPReqBuilder();
    for (Request r : requests_) {
      builder.addRequest(new CertificateID(r.getReqCert().getCertID().toASN1()));
    }
    if (nonce_ != null) {
      builder.setRequestExtensions(new Extensions(
          new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, nonce_)));
    }
    try {
      return builder.build().getEncoded();
    } catch (org.bouncycastle.cert.ocsp.OCSPException e) {
      throw new IOException(e);
    }
  }

  public String toString(boolean detailed) {
    StringBuilder sb = new StringBuilder("OCSPRequest: ").append(requests_.length).append(" request(s)");
    if (detailed) {
      for (Request r : requests_) {
        sb.append(", ").append(r.getReqCert());
      }
      sb.append(nonce_ != null ? ", with nonce" : ", no nonce");
    }
    return sb.toString();
  }
}
