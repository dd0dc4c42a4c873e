package iaik.server.modules.xml;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XPath transform with its expression and the namespaces in scope; equality ignores the namespace
 * map.
 */
public class XPathTransformationImplementation extends TransformationImplementation implements XPathTransformation {

  /**
   * The xpathExpression parameter specifying this XPathTransformation.
   */
  protected String xPathExpression_;

  /**
   * The namespace declarations in scope for this XPathTransformation.
   */
  protected Map namespaceDeclarations_;  


  /**
   * Returns a map containing all namespace declarations in scope for <code>contextElement</code>.
   * 
   * The returned map maps the namespace prefix (which is a String) to the namespace URI.
   * If there is more than one declaration of the same namespace in a parent node of
   * <code>contextElement</code> or in context, the declaration in the child will override the one
   * in the parent.
   * 
   * To get the namespace declarations in scope, this method climbs up the tree of parent Elements.
   */
  protected static HashMap getNamespaceDeclarationsInScope(Element contextElement) {
    if (contextElement == null) {
      throw new NullPointerException("Argument \"contextElement\" must not be null.");
    }
    Node parentCandidate;
    HashMap namespaceDeclarations = new HashMap();
    HashMap declarationsInParent;
    // Walks from the context element to the root; each step puts the descendants' map over the
    // ancestor's, so the innermost declaration of a prefix wins. Example: root xmlns:a="u1", child
    // xmlns:a="u2" gives a to u2.
    do {
      declarationsInParent = namespaceDeclarations;
      namespaceDeclarations = getNamespaceDeclarations(contextElement);      
      // declarations collected from descendants overwrite the ones in this ancestor.
      namespaceDeclarations.putAll(declarationsInParent);      
      parentCandidate = contextElement.getParentNode();
      contextElement = (parentCandidate instanceof Element) ? (Element)parentCandidate : null;
    }
    while (contextElement != null);    
    return namespaceDeclarations;
  }


  /**
   * Returns a map containing all namespace declarations made for <code>contextElement</code>.
   * The returned map maps the namespace prefix (which is a String) to the namespace URI.
   */
  protected static HashMap getNamespaceDeclarations(Element contextElement) {
    if (contextElement == null) {
      throw new NullPointerException("Argument \"contextElement\" must not be null.");
    }
    HashMap namespaceDeclarations = new HashMap();

    NamedNodeMap attributes = contextElement.getAttributes();
    int numAttrs = attributes.getLength();
    Attr attribute;
    String attributeName;
    String prefix;
    for (int i = 0; i <  numAttrs; i++) {
      attribute = (Attr) attributes.item(i);
      attributeName = attribute.getName();
      if (attributeName.startsWith("xmlns")) {
        // A bare "xmlns" attribute is the default namespace, stored under the null key.
        if (attributeName.length() == 5) { // default namespace
          prefix = null;
        } 
        else if (attributeName.charAt(5) == ':') { // declares a namespace
          // For "xmlns:foo" the local name is "foo"; this needs a namespace-aware DOM, otherwise
          // getLocalName may be null.
          prefix = attribute.getLocalName();
        }
        else { // attribute with name, for example, "xmlnsattribute", which contains an 
          // ordinary attribute.
          continue;
        }
        namespaceDeclarations.put(prefix, attribute.getNodeValue());
      }
    }
    return namespaceDeclarations;
  }


  /**
   * Create an immutable XPATHTransformationImplementation object.
   */
  public XPathTransformationImplementation(String algorithmURI, Element xpathElement) {
    // The element's first child must exist and hold the expression text; an empty element fails
    // with NullPointerException.
    super(algorithmURI);
    if (xpathElement == null) throw new NullPointerException("Argument \"xpathElement\" must not be null.");
    // the XPath expression is the first child.
    xPathExpression_ = xpathElement.getFirstChild().getNodeValue();
    namespaceDeclarations_ = getNamespaceDeclarationsInScope(xpathElement);
  }

  /**
   * Create an immutable XPathTransformationImplementation object.
   */
  public XPathTransformationImplementation(String algorithmURI, String xpathExpression, Map namespaceDeclarations) {
    super(algorithmURI);
    xPathExpression_ = xpathExpression;
    namespaceDeclarations_ = namespaceDeclarations;
  }

  /* (non-Javadoc)
   * @see iaik.server.modules.xml.XPathTransformation#getXPathExpression()
   */
  public String getXPathExpression() {
    return xPathExpression_;
  }

  /* (non-Javadoc)
   * @see iaik.server.modules.xml.XPathTransformation#getNamespaceDeclarations()
   */
  public Map getNamespaceDeclarations() {
    return namespaceDeclarations_;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object object) {
    boolean equal = false;
    if (object instanceof XPathTransformation) {
      XPathTransformation otherXPATHTransformation = (XPathTransformation)object;
      equal = (this == otherXPATHTransformation) ||
      (super.equals(otherXPATHTransformation) 
          && xPathExpression_.equals(otherXPATHTransformation.getXPathExpression()));
    }
    return equal;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Built from the same parts as equals, so equal objects share a hash code.
    return super.hashCode()^xPathExpression_.hashCode();
  }

}
