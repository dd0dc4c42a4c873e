// Stand-in for the older XML signature library (IXSIL, outside code): evaluates an XPath
// expression on a node, handed on to the JDK's javax.xml.xpath. Namespace declarations come as
// "prefix uri prefix uri ..." pairs separated by spaces.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.XPathUtilsException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtilsInterface {
  private String expression_;
  private final Map<String, String> namespaces_ = new HashMap<>();

  public static XPathUtilsInterface getInstance() {
    return new XPathUtilsInterface();
  }

  public void setupContext(String expression, Node contextNode, String namespaceDeclarations, Object variables) {
    expression_ = expression;
    if (namespaceDeclarations != null) {
      StringTokenizer tokens = new StringTokenizer(namespaceDeclarations, " ");
      while (tokens.hasMoreTokens()) {
        String prefix = tokens.nextToken();
        namespaces_.put(prefix, tokens.nextToken());
      }
    }
  }

  public NodeList selectNodeSet(Node node) throws XPathUtilsException {
    return (NodeList) evaluate(node, XPathConstants.NODESET);
  }

  public Element selectElement(Node node) throws XPathUtilsException {
    NodeList nodes = selectNodeSet(node);
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        return (Element) nodes.item(i);
      }
    }
    return null;
  }

  private Object evaluate(Node node, javax.xml.namespace.QName type) throws XPathUtilsException {
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        return namespaces_.get(prefix);
      }

      public String getPrefix(String uri) {
        return null;
      }

      public Iterator<String> getPrefixes(String uri) {
        return null;
      }
    });
    try {
      return xpath.evaluate(expression_, node, type);
    } catch (Exception e) {
      throw new XPathUtilsException("Cannot evaluate " + expression_, e);
    }
  }
}
