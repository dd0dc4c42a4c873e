package iaik.server.modules.xml;

import org.w3c.dom.Element;

/**
 * Represents a XML data object containing an element.
 */
public interface XMLDataObject extends DataObject {
  /**
   * Returns the Element contained in this XMLDataObject.
   * @return the Element contained in this XMLDataObject.
   */
  Element getElement();
}
