// Stand-in for the XML security library's DOM node set (outside code): a javax.xml.crypto
// NodeSetData over the nodes an iterator gives, kept so the set can be iterated more than once.
package iaik.xml.crypto.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.NodeSetData;

public class DOMNodeSetData implements NodeSetData {
  private final List<Object> nodes_ = new ArrayList<>();

  public DOMNodeSetData(Iterator<?> nodes) {
    nodes.forEachRemaining(nodes_::add);
  }

  public Iterator iterator() {
    return nodes_.iterator();
  }
}
