package iaik.server.modules.xmlsign;

import iaik.server.modules.xml.XMLNodeListDataObject;

import org.w3c.dom.NodeList;

/**
 * A XMLNodeListDataObject that answers another URI and otherwise hands on to the wrapped data object.
 */
public class DelegatedXMLNodeListDataObject implements XMLNodeListDataObject {

  /** the wrapped data object. */
  protected XMLNodeListDataObject dataObject_;
  /** the URI answered instead of the wrapped object's. */
  protected String uri_;

  /**
   * @param dataObject the data object to wrap
   * @param uri the URI to answer
   */
  public DelegatedXMLNodeListDataObject(XMLNodeListDataObject dataObject, String uri) {
    dataObject_ = dataObject;
    uri_ = uri;
  }

  public String getURI() {
    return uri_;
  }

  public String getReferenceID() {
    return dataObject_.getReferenceID();
  }

  public String getTypeURI() {
    return dataObject_.getTypeURI();
  }

  public String getMimeType() {
    return dataObject_.getMimeType();
  }

  public NodeList getNodeList() {
    return dataObject_.getNodeList();
  }
}
