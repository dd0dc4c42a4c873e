package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.Property;

import org.w3c.dom.Element;

/**
 * Base of the XAdES qualifying properties read from a signature.
 */
abstract class ETSIProperty implements Property {

  /** The start of every XAdES namespace URI (versioned or not). */
  protected static final String ETSI_NAMESPACE_PREFIX = "http://uri.etsi.org/01903";

  protected ETSIProperty() {
  }

  /**
   * Checks whether the element is in a XAdES namespace (any version) and has the given local
   * name.
   *
   * @throws NullPointerException if the element is null.
   */
  protected static boolean isEtsiElementOfName(Element element, String localName) {
    String namespaceURI = element.getNamespaceURI();
    return namespaceURI != null && namespaceURI.startsWith(ETSI_NAMESPACE_PREFIX)
        && localName.equals(element.getLocalName());
  }
}
