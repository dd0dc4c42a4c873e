package iaik.server.modules.xml;

import iaik.servertools.Constants;

import org.w3c.dom.Element;

/**
 * DataObject that carries a DOM Element; the element is held as given, so later changes to the DOM
 * tree show through getElement.
 */
public class XMLDataObjectImplementation extends DataObjectImplementation implements XMLDataObject {
  
  /**
   * The Element contained in this XMLDataObject.
   */
  protected Element element_;
  
  /**
   * Creates a XMLDataObjectImplementation object.
   * 
   * @param uri the URI the above Element is retrieved from. May be null.
   * @param referenceID the reference ID of this DataObject (if known, else must be null)
   * @param typeURI the URI of the type if known, else may be null
   * @param mimeType the mime-type of the above Element. Null, iff element is also null.
   * @param element the Element to be contained within this XMLDataObject. May be null, iff mimeType is also null.
   */
  public XMLDataObjectImplementation(String uri, String referenceID, String typeURI, String mimeType, 
                                     Element element) {
    // The base class keeps uri, reference ID, type and mime-type; only the element is stored here.
    super(uri, referenceID, typeURI, mimeType);
    element_ = element;    
  }
  
  /* (non-Javadoc)
   * @see iaik.server.modules.xml.XMLDataObject#getElement()
   */
  public Element getElement() {
    return element_;
  }
  
  /**
   * Set the element contained in this XMLDataObject.
   */
  protected void setElement(Element element) {
    element_ = element;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The initial capacity of 256 only presizes the buffer; longer output grows it.
    StringBuffer buffer = new StringBuffer(256);
    buffer.append(super.toString());
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("element:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("................................................................................");
    buffer.append(Constants.LINE_SEPARATOR);
    // A null element is appended as the text "null", so toString never fails on a missing element.
    buffer.append(element_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("................................................................................");
    return buffer.toString();
  }
  
}
