// Stand-in for the maker's OCSP library (outside code): a basic OCSP response, handed on to
// BouncyCastle's BasicOCSPResp.
package iaik.x509.ocsp;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import java.io.IOException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Date;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class BasicOCSPResponse implements Response {
  public static final ObjectID responseType = new ObjectID("1.3.6.1.5.5.7.48.1.1", "id-pkix-ocsp-basic");

  private final BasicOCSPResp resp_;

  BasicOCSPResponse(BasicOCSPResp resp) {
    resp_ = resp;
  }

  public ObjectID getResponseType() {
    return responseType;
  }

  public Date getProducedAt() {
    return resp_.getProducedAt();
  }

  public ResponderID getResponderID() {
    return new ResponderID(resp_.getResponderId().toASN1Primitive().toASN1Primitive());
  }

  public SingleResponse[] getSingleResponses() {
    SingleResp[] r = resp_.getResponses();
    SingleResponse[] result = new SingleResponse[r.length];
    for (int i = 0; i < r.length; i++) {
      result[i] = new SingleResponse(r[i]);
    }
    return result;
  }

  /** The single response for the certificate asked about. */
  public SingleResponse getSingleResponse(ReqCert reqCert) throws OCSPException {
    for (SingleResponse r : getSingleResponses()) {
      if (r.getCertID().equals(reqCert.getCertID())) {
        return r;
      }
    }
    throw new OCSPException("No single response for " + reqCert);
  }

  /** The value of the nonce extension (the DER nonce OCTET STRING), or null when absent. */
  public byte[] getNonce() throws X509ExtensionInitException {
    Extension nonce = resp_.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
    return nonce == null ? null : nonce.getExtnValue().getOctets();
  }

  /** The response extension of that OID, decoded by its registered class, or null when absent. */
  public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
    return SingleResponse.decode(resp_.getExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid.getID())), oid);
  }

  /** Checks the response's signature with that key; throws when it does not verify. */
  public void verify(PublicKey key) throws SignatureException {
    try {
      if (!resp_.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) {
        throw new SignatureException("OCSP response signature does not verify");
      }
    } catch (org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.cert.ocsp.OCSPException e) {
      throw new SignatureException(e.getMessage(), e);
    }
  }

  public boolean containsCertificates() {
    return resp_.getCerts().length > 0;
  }

  public X509Certificate[] getCertificates() {
    X509CertificateHolder[] certs = resp_.getCerts();
    X509Certificate[] result = new X509Certificate[certs.length];
    try {
      for (int i = 0; i < certs.length; i++) {
        result[i] = new X509Certificate(certs[i].getEncoded());
      }
    } catch (IOException | CertificateException e) {
      throw new IllegalStateException("Cannot read a certificate of the OCSP response", e);
    }
    return result;
  }
}
