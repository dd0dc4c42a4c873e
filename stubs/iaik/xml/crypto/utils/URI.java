// Stand-in for the XML security library's RFC 2396 URI (outside code), handed on to java.net.URI.
package iaik.xml.crypto.utils;

import java.net.URISyntaxException;

public class URI {
  private final java.net.URI uri_;

  public URI(String uri) throws URIException {
    try {
      uri_ = new java.net.URI(uri);
    } catch (URISyntaxException | NullPointerException e) {
      throw new URIException("Not an RFC 2396 URI: " + uri, e);
    }
  }

  private URI(java.net.URI uri) {
    uri_ = uri;
  }

  /** Whether the URI is "" (the whole document). */
  public boolean isEmpty() {
    return uri_.toString().isEmpty();
  }

  /** Whether the URI is a fragment only ("#..."), a reference into the same document. */
  public boolean isReference() {
    return uri_.getScheme() == null && uri_.getRawSchemeSpecificPart().isEmpty() && uri_.getRawFragment() != null;
  }

  public boolean isAbsolute() {
    return uri_.isAbsolute();
  }

  public String getScheme() {
    return uri_.getScheme();
  }

  /** The fragment with its escapes decoded, or null. */
  public String getFragment() {
    return uri_.getFragment();
  }

  /** The URI resolved against the absolute base URI. */
  public static URI absolutizeURI(URI base, URI uri) throws URIException {
    try {
      return new URI(base.uri_.resolve(uri.uri_));
    } catch (IllegalArgumentException e) {
      throw new URIException("Cannot resolve " + uri + " against " + base, e);
    }
  }

  public String toString() {
    return uri_.toString();
  }
}
