package iaik.server.modules.xmlsign;

import iaik.server.modules.xml.XMLNodeListDataObject;

import org.w3c.dom.NodeList;

/**
 * A XMLNodeListDataObject that answers another URI and otherwise hands on to the wrapped data object.
 */
public class DelegatedXMLNodeListDataObject extends DelegatedDataObject implements XMLNodeListDataObject {

  /**
   * @param dataObject the data object to wrap
   * @param uri the URI to answer
   */
  public DelegatedXMLNodeListDataObject(XMLNodeListDataObject dataObject, String uri) {
    super(dataObject, uri);
  }

  public NodeList getNodeList() {
    return ((XMLNodeListDataObject) dataObject_).getNodeList();
  }
}
