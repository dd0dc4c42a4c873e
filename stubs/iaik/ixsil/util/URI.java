// Stand-in for the older XML signature library (IXSIL, outside code): a URI, handed on to java.net.URI.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.URIException;

import java.net.URISyntaxException;

public class URI {
  private final java.net.URI uri_;

  public URI(String uri) throws URIException {
    try {
      uri_ = new java.net.URI(uri);
    } catch (URISyntaxException | NullPointerException e) {
      throw new URIException("Not a URI: " + uri, e);
    }
  }

  public String getScheme() {
    return uri_.getScheme();
  }

  public String toString() {
    return uri_.toString();
  }
}
