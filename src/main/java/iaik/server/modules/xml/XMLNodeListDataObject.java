package iaik.server.modules.xml;

import org.w3c.dom.NodeList;

/**
 * Represents a XML data object containing a node-list.
 */
public interface XMLNodeListDataObject extends DataObject {
  /**
   * Return the NodeList contained in this XMLNodeListDataObject.
   * @return the NodeList contained in this XMLNodeListDataObject.
   */
  NodeList getNodeList();
}
