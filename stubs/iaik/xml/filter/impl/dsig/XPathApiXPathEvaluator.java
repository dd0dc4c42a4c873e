// Stand-in for the XML security library's XPath evaluator (outside code): an XPath 1.0
// expression evaluated with the JDK's javax.xml.xpath, the namespace prefixes taken from the
// given map (prefix to URI) or, without one, from the context node's in-scope declarations.
package iaik.xml.filter.impl.dsig;

import iaik.xml.crypto.dom.DOMCryptoContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathApiXPathEvaluator {
  private final XPathExpression expression_;

  public XPathApiXPathEvaluator(String xPath, final Node namespaceNode, final Map namespaces,
      DOMCryptoContext context) throws XPathException {
    javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        return namespaces != null ? (String) namespaces.get(prefix) : namespaceNode.lookupNamespaceURI(prefix);
      }

      public String getPrefix(String namespaceURI) {
        return null;
      }

      public Iterator<String> getPrefixes(String namespaceURI) {
        return Collections.emptyIterator();
      }
    });
    try {
      expression_ = xpath.compile(xPath);
    } catch (javax.xml.xpath.XPathExpressionException e) {
      throw new XPathException("Cannot compile XPath \"" + xPath + "\".", e);
    }
  }

  /** The nodes the expression selects from the given context node, in document order. */
  public Iterator evaluate(Node contextNode) throws XPathException {
    try {
      NodeList nodes = (NodeList) expression_.evaluate(contextNode, XPathConstants.NODESET);
      List<Node> result = new ArrayList<>();
      for (int i = 0; i < nodes.getLength(); i++) {
        result.add(nodes.item(i));
      }
      return result.iterator();
    } catch (javax.xml.xpath.XPathExpressionException e) {
      throw new XPathException("Cannot evaluate XPath.", e);
    }
  }
}
