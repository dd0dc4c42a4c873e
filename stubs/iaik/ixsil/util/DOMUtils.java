// Stand-in for the older XML signature library (IXSIL, outside code): DOM helpers, done with the
// JDK's org.w3c.dom.
package iaik.ixsil.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMUtils {
  /** The index-th (1-based) child element with the given namespace and local name, or null. */
  public static Element getChildElementByTagNameNS(Element parent, String namespace, String localName, int index) {
    int found = 0;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && localName.equals(n.getLocalName()) && namespace.equals(n.getNamespaceURI())
          && ++found == index) {
        return (Element) n;
      }
    }
    return null;
  }

  /** The text content of the element. */
  public static String getCharacterData(Element element) {
    return element.getTextContent();
  }
}
