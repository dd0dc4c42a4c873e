package iaik.server.modules.xml;

import iaik.servertools.Constants;

import org.w3c.dom.NodeList;

/**
 * DataObject that carries a DOM NodeList; the list is held as given, so a live list reflects later
 * DOM changes.
 */
public class XMLNodeListDataObjectImplementation extends DataObjectImplementation
  implements XMLNodeListDataObject {

  /**
   * The NodeList contained in this XMLDataObject.
   */
  protected NodeList nodeList_;

  /**
   * Creates a XMLNodeListDataObjectImplementation object.
   * 
   * @param uri the URI the above NodeList is retrieved from. May be null.
   * @param referenceID the reference ID of this DataObject (if known, else must be null)
   * @param typeURI the URI of the type if known, else may be null
   * @param mimeType the mime-type of the above NodeList.
   * @param nodeList the NodeList to be contained within this XMLNodeListDataObjectImplementation.
   */
  public XMLNodeListDataObjectImplementation(String uri, String referenceID, String typeURI,
                                             String mimeType, NodeList nodeList) {
    super(uri, referenceID, typeURI, mimeType);
    nodeList_ = nodeList;
  }

  /* (non-Javadoc)
   * @see iaik.server.modules.xml.XMLNodeListDataObject#getNodeList()
   */
  public NodeList getNodeList() {
    return nodeList_;
  }

  /**
   * Set the NodeList contained in this XMLNodeListDataObject.
   */
  protected void setNodeList(NodeList nodeList) {
    nodeList_ = nodeList;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append(super.toString());
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("node-list:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("................................................................................");
    buffer.append(Constants.LINE_SEPARATOR);
    // StringBuffer.append(Object) uses the list's own toString, which need not show the nodes; a
    // null list prints "null".
    buffer.append(nodeList_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("................................................................................");
    return buffer.toString();
  }

}
