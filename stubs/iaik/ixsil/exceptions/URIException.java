// Stand-in for the older XML signature library (IXSIL, outside code): a malformed URI. Plain exception.
package iaik.ixsil.exceptions;

public class URIException extends Exception {
  public URIException(String message, Throwable cause) {
    super(message, cause);
  }
}
