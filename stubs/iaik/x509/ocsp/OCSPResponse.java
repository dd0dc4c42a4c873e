// Stand-in for the maker's OCSP library (outside code): an OCSP response (status and response
// bytes), parsed by BouncyCastle's OCSPResp.
package iaik.x509.ocsp;

import iaik.asn1.ObjectID;
import java.io.IOException;
import java.io.InputStream;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;

public class OCSPResponse {
  private static final String[] STATUS_NAMES = {"successful", "malformedRequest", "internalError",
      "tryLater", "(not used)", "sigRequired", "unauthorized"};

  private final byte[] encoded_;
  private final OCSPResp resp_;
  private final Response response_;

  public OCSPResponse(InputStream in) throws IOException {
    this(in.readAllBytes());
  }

  public OCSPResponse(byte[] encoded) throws IOException {
    encoded_ = encoded.clone();
    resp_ = new OCSPResp(encoded_);
    Object object;
    try {
      object = resp_.getResponseObject();
    } catch (org.bouncycastle.cert.ocsp.OCSPException e) {
      throw new IOException("Cannot read the OCSP response", e);
    }
    if (object == null) {
      response_ = null;
    } else if (object instanceof BasicOCSPResp) {
      response_ = new BasicOCSPResponse((BasicOCSPResp) object);
    } else {
      ObjectID type = new ObjectID(
          org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(encoded_).getResponseBytes()
              .getResponseType().getId());
      response_ = () -> type;
    }
  }

  public byte[] getEncoded() {
    return encoded_.clone();
  }

  public int getResponseStatus() {
    return resp_.getStatus();
  }

  public String getResponseStatusName() {
    int s = resp_.getStatus();
    return s >= 0 && s < STATUS_NAMES.length ? STATUS_NAMES[s] : "unknown (" + s + ")";
  }

  /** The response, or null when the status is not successful. */
  public Response getResponse() {
    return response_;
  }
}
