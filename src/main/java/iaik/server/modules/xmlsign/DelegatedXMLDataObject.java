package iaik.server.modules.xmlsign;

import iaik.server.modules.xml.XMLDataObject;

import org.w3c.dom.Element;

/**
 * A XMLDataObject that answers another URI and otherwise hands on to the wrapped data object.
 */
public class DelegatedXMLDataObject extends DelegatedDataObject implements XMLDataObject {

  /**
   * @param dataObject the data object to wrap
   * @param uri the URI to answer
   */
  public DelegatedXMLDataObject(XMLDataObject dataObject, String uri) {
    super(dataObject, uri);
  }

  public Element getElement() {
    return ((XMLDataObject) dataObject_).getElement();
  }
}
