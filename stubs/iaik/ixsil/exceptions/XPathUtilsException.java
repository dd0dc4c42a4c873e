// Stand-in for the older XML signature library (IXSIL, outside code): a failed XPath evaluation. Plain
// exception.
package iaik.ixsil.exceptions;

public class XPathUtilsException extends Exception {
  public XPathUtilsException(String message, Throwable cause) {
    super(message, cause);
  }
}
