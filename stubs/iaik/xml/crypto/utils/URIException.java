// Stand-in for the XML security library's URI failure (outside code). Plain exception.
package iaik.xml.crypto.utils;

public class URIException extends Exception {
  public URIException(String message, Throwable cause) {
    super(message, cause);
  }
}
