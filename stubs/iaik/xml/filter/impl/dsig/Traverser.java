// Stand-in for the XML security library's node traverser (outside code): iterates a node and its
// descendants in document order (attributes right after their element), done with org.w3c.dom.
package iaik.xml.filter.impl.dsig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Traverser implements Iterator<Node> {
  private final Iterator<Node> nodes_;

  /**
   * @param root the node to start at
   * @param withComments whether comment nodes are included
   * @param withAttributes whether attribute nodes (namespace declarations among them) are included
   */
  public Traverser(Node root, boolean withComments, boolean withAttributes) {
    List<Node> nodes = new ArrayList<>();
    collect(root, withComments, withAttributes, nodes);
    nodes_ = nodes.iterator();
  }

  static void collect(Node node, boolean withComments, boolean withAttributes, List<Node> nodes) {
    if (node.getNodeType() == Node.COMMENT_NODE && !withComments) {
      return;
    }
    nodes.add(node);
    NamedNodeMap attributes = node.getAttributes();
    if (withAttributes && attributes != null) {
      for (int i = 0; i < attributes.getLength(); i++) {
        nodes.add(attributes.item(i));
      }
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, withComments, withAttributes, nodes);
    }
  }

  public boolean hasNext() {
    return nodes_.hasNext();
  }

  public Node next() {
    return nodes_.next();
  }
}
