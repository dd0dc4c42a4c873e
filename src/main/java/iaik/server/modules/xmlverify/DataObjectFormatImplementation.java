/*
 * Wraps one XAdES DataObjectFormat element. The constructor reads its ObjectReference attribute
 * and its Description, ObjectIdentifier, MimeType and Encoding children once, and the getters
 * return those stored values without touching the DOM again.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.DataObjectFormat;
import iaik.server.modules.xml.ObjectIdentifier;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The qualifying property DataObjectFormat: the format of the data a reference of SignedInfo
 * (named by ObjectReference) points to.
 */
class DataObjectFormatImplementation extends ETSIProperty implements DataObjectFormat {

  protected static final String DATA_OBJECT_FORMAT_NAME = "DataObjectFormat";

  protected Element domElement_;

  protected String objectReference_;

  protected String description_;

  protected ObjectIdentifier objectIdentifier_;

  protected String mimeType_;

  protected String encoding_;

  protected DataObjectFormatImplementation(Element dataObjectFormatElement) {
    domElement_ = dataObjectFormatElement;
    objectReference_ = dataObjectFormatElement.getAttribute("ObjectReference");
    // Children are matched by local name only, not namespace. A repeated child overwrites the
    // earlier one, so the last wins, and a missing child leaves its field null.
    NodeList children = dataObjectFormatElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Text, comment and whitespace nodes between the elements are skipped.
      if (!(child instanceof Element)) {
        continue;
      }
      String name = child.getLocalName();
      if ("Description".equals(name)) {
        // Description keeps its whitespace as written, while MimeType and Encoding are trimmed.
        description_ = child.getTextContent();
      } else if ("ObjectIdentifier".equals(name)) {
        // A RuntimeException thrown while parsing this child leaves the constructor, and
        // ETSIPropertiesFactory wraps it in a PropertiesException.
        objectIdentifier_ = new ObjectIdentifierImplementation((Element) child);
      } else if ("MimeType".equals(name)) {
        mimeType_ = child.getTextContent().trim();
      } else if ("Encoding".equals(name)) {
        encoding_ = child.getTextContent().trim();
      }
    }
  }

  public String getDescription() {
    return description_;
  }

  public ObjectIdentifier getObjectIdentifier() {
    return objectIdentifier_;
  }

  public String getMimeType() {
    return mimeType_;
  }

  public String getEncoding() {
    return encoding_;
  }

  public String getObjectReference() {
    return objectReference_;
  }

  public Element getDOMElement() {
    return domElement_;
  }

  public String toString() {
    return "data object format: object reference \"" + objectReference_ + "\", mime type \""
        + mimeType_ + "\"";
  }
}
