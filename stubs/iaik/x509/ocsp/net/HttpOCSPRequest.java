// Stand-in for the maker's OCSP library (outside code): posts an OCSP request over HTTP, handed on
// to the JDK's HttpURLConnection.
package iaik.x509.ocsp.net;

import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.OCSPResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpOCSPRequest {
  private final URL url_;
  private HttpURLConnection connection_;

  public HttpOCSPRequest(URL url) {
    url_ = url;
  }

  /** Posts the request and returns the HTTP response code. */
  public int postRequest(OCSPRequest request) throws IOException {
    byte[] body = request.getEncoded();
    connection_ = (HttpURLConnection) url_.openConnection();
    connection_.setRequestMethod("POST");
    connection_.setDoOutput(true);
    connection_.setRequestProperty("Content-Type", "application/ocsp-request");
    connection_.setRequestProperty("Accept", "application/ocsp-response");
    try (OutputStream out = connection_.getOutputStream()) {
      out.write(body);
    }
    return connection_.getResponseCode();
  }

  public OCSPResponse getOCSPResponse() throws IOException {
    try (InputStream in = connection_.getInputStream()) {
      return new OCSPResponse(in);
    }
  }

  public String getResponseMessage() throws IOException {
    return connection_.getResponseMessage();
  }
}
