// Stand-in for the XML security library's XPath filter (outside code): the checked exception of
// an XPath expression that cannot be evaluated. Plain exception.
package iaik.xml.filter.impl.dsig;

public class XPathException extends Exception {
  public XPathException(String message, Throwable cause) {
    super(message, cause);
  }
}
