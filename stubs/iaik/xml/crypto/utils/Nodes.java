// Stand-in for the XML security library's node helpers (outside code): between NodeList and
// Iterator, done with org.w3c.dom.
package iaik.xml.crypto.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Nodes {
  public static Iterator<Node> iterator(NodeList nodeList) {
    List<Node> nodes = new ArrayList<>();
    for (int i = 0; i < nodeList.getLength(); i++) {
      nodes.add(nodeList.item(i));
    }
    return nodes.iterator();
  }

  public static NodeList nodeList(Iterator<?> nodes) {
    final List<Node> list = new ArrayList<>();
    nodes.forEachRemaining(n -> list.add((Node) n));
    return new NodeList() {
      public Node item(int index) {
        return index < list.size() ? list.get(index) : null;
      }

      public int getLength() {
        return list.size();
      }
    };
  }
}
