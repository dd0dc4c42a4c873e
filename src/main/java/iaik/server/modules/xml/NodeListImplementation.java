package iaik.server.modules.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node list that nodes can be added to.
 */
public class NodeListImplementation implements NodeList {

	/** the nodes. */
	protected List nodes_ = new ArrayList();

	/**
	 * @param nodeList
	 *           the initial nodes, or <code>null</code> for none.
	 */
	public NodeListImplementation(NodeList nodeList) {
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				nodes_.add(nodeList.item(i));
			}
		}
	}

	/**
	 * appends a node.
	 */
	public void addNode(Node node) {
		nodes_.add(node);
	}

	public Node item(int index) {
		return (index < 0 || index >= nodes_.size()) ? null : (Node) nodes_.get(index);
	}

	public int getLength() {
		return nodes_.size();
	}
}
