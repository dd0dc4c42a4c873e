/*
 * Reads a XAdES ObjectIdentifier element once, at construction, into an identifier (a URI with an
 * optional qualifier), a description and a list of documentation reference URIs. The getters only
 * return what was read.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.ObjectIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ObjectIdentifierType element (Identifier, Description, DocumentationReferences) of a XAdES
 * property. Without an element (null) every part is absent.
 */
class ObjectIdentifierImplementation implements ObjectIdentifier {

  /**
   * An immutable pair of identifier URI and qualifier.
   */
  protected static class IdentifierImplementation implements Identifier {

    protected String qualifier_;

    protected String uri_;

    protected IdentifierImplementation(String qualifier, String uri) {
      qualifier_ = qualifier;
      uri_ = uri;
    }

    public String getQualifier() {
      return qualifier_;
    }

    public String getURI() {
      return uri_;
    }

    public String toString() {
      // Example: URI "1.2.3" with qualifier "OIDAsURN" prints "1.2.3 (OIDAsURN)", and without a
      // qualifier only the URI is printed.
      return uri_ + (qualifier_ == null ? "" : " (" + qualifier_ + ")");
    }
  }

  protected Identifier identifier_;

  protected String description_;

  /**
   * Starts empty so the getter never returns null, even for a null element.
   */
  protected List documentationReferences_ = new ArrayList();

  protected ObjectIdentifierImplementation(Element objectIdentifierElement) {
    if (objectIdentifierElement == null) {
      return;
    }
    NodeList children = objectIdentifierElement.getChildNodes();
    // Only direct children are scanned, matched by local name in any namespace, and a repeated
    // Identifier or Description replaces the earlier one.
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (!(child instanceof Element)) {
        continue;
      }
      Element element = (Element) child;
      if ("Identifier".equals(element.getLocalName())) {
        String qualifier = element.hasAttribute("Qualifier") ? element.getAttribute("Qualifier") : null;
        identifier_ = new IdentifierImplementation(qualifier, element.getTextContent().trim());
      } else if ("Description".equals(element.getLocalName())) {
        // Unlike the identifier, the description keeps its surrounding whitespace.
        description_ = element.getTextContent();
      } else if ("DocumentationReferences".equals(element.getLocalName())) {
        // DocumentationReference elements are found at any depth, but only in the namespace of
        // their parent element, and each URI is trimmed.
        NodeList references = element.getElementsByTagNameNS(element.getNamespaceURI(),
            "DocumentationReference");
        for (int j = 0; j < references.getLength(); j++) {
          documentationReferences_.add(references.item(j).getTextContent().trim());
        }
      }
    }
  }

  public Identifier getIdentifier() {
    return identifier_;
  }

  public String getDescription() {
    return description_;
  }

  public List getDocumentationReferences() {
    return documentationReferences_;
  }

  public String toString() {
    return "identifier: " + identifier_ + ", description: " + description_;
  }
}
