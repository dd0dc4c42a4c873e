// Stand-in for the XML security library's DOM structure (outside code): a node as XML structure,
// handed on to the JDK's javax.xml.crypto.dom.DOMStructure (the JDK's XML-DSig marshals its node).
package iaik.xml.crypto.dom;

import org.w3c.dom.Node;

public class DOMStructure extends javax.xml.crypto.dom.DOMStructure {
  protected DOMStructure(Node node) {
    super(node);
  }

  public static DOMStructure wrapNode(Node node) {
    return new DOMStructure(node);
  }
}
