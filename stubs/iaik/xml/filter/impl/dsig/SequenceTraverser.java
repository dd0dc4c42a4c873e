// Stand-in for the XML security library's traverser over a node sequence (outside code): each
// node of the sequence with its descendants, in the order given (see Traverser).
// Done with org.w3c.dom.
package iaik.xml.filter.impl.dsig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class SequenceTraverser implements Iterator<Node> {
  private final Iterator<Node> nodes_;

  public SequenceTraverser(Iterator<?> sequence, boolean withComments, boolean withAttributes) {
    List<Node> nodes = new ArrayList<>();
    while (sequence.hasNext()) {
      Traverser.collect((Node) sequence.next(), withComments, withAttributes, nodes);
    }
    nodes_ = nodes.iterator();
  }

  public boolean hasNext() {
    return nodes_.hasNext();
  }

  public Node next() {
    return nodes_.next();
  }
}
