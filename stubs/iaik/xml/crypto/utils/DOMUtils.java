// Stand-in for the XML security library's DOM helpers (outside code): new documents
// (javax.xml.parsers), node text, Base64 (java.util.Base64) and the copying of in-scope namespace
// declarations onto descendants, done with org.w3c.dom.
package iaik.xml.crypto.utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class DOMUtils {
  private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

  /** A new empty document from a builder with the given settings. */
  public static Document newDocument(Boolean namespaceAware, EntityResolver entityResolver, ErrorHandler errorHandler)
      throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(namespaceAware == null || namespaceAware.booleanValue());
    DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setEntityResolver(entityResolver);
    builder.setErrorHandler(errorHandler);
    return builder.newDocument();
  }

  /** The bytes in Base64; with a line separator, broken into lines of 76 characters. */
  public static String bytesToBase64String(byte[] bytes, String lineSeparator) throws IOException {
    if (lineSeparator == null) {
      return Base64.getEncoder().encodeToString(bytes);
    }
    return Base64.getMimeEncoder(76, lineSeparator.getBytes("US-ASCII")).encodeToString(bytes);
  }

  /** The node serialized as XML text (an attribute as name="value"). */
  public static String nodeToString(Node node) {
    if (node instanceof Attr) {
      return node.getNodeName() + "=\"" + node.getNodeValue() + "\"";
    }
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(node), new StreamResult(writer));
      return writer.toString();
    } catch (Exception e) {
      return String.valueOf(node);
    }
  }

  /**
   * Declares on the element and each descendant element every namespace in scope there that it
   * does not declare itself. Returns the declarations added, for
   * {@link #withdrawDistributedNSDeclarations}; none for a signature not yet in the DOM (null).
   */
  public static List<Attr> distributeNSDeclarations(Element element) {
    List<Attr> added = new ArrayList<>();
    if (element == null) {
      return added;
    }
    Map<String, String> inScope = new HashMap<>();
    for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
      NamedNodeMap attributes = n.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        Attr a = (Attr) attributes.item(i);
        if (XMLNS.equals(a.getNamespaceURI()) && !inScope.containsKey(a.getName())) {
          inScope.put(a.getName(), a.getValue());
        }
      }
    }
    distribute(element, inScope, added);
    return added;
  }

  private static void distribute(Element element, Map<String, String> inherited, List<Attr> added) {
    Map<String, String> inScope = new HashMap<>(inherited);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr a = (Attr) attributes.item(i);
      if (XMLNS.equals(a.getNamespaceURI())) {
        inScope.put(a.getName(), a.getValue());
      }
    }
    for (Map.Entry<String, String> ns : inScope.entrySet()) {
      if (element.getAttributeNodeNS(XMLNS, "xmlns".equals(ns.getKey()) ? "xmlns" : ns.getKey().substring(6)) == null) {
        element.setAttributeNS(XMLNS, ns.getKey(), ns.getValue());
        added.add(element.getAttributeNodeNS(XMLNS, "xmlns".equals(ns.getKey()) ? "xmlns" : ns.getKey().substring(6)));
      }
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        distribute((Element) child, inScope, added);
      }
    }
  }

  /** Removes the declarations {@link #distributeNSDeclarations} added. */
  public static void withdrawDistributedNSDeclarations(Element element, List<?> declarations) {
    for (Object declaration : declarations) {
      Attr a = (Attr) declaration;
      a.getOwnerElement().removeAttributeNode(a);
    }
  }

  /** The text of the element's child text nodes (CDATA included), joined; null if it has none. */
  public static String getAllTextFromChildren(Element element) {
    StringBuilder text = null;
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        text = (text == null) ? new StringBuilder() : text;
        text.append(child.getNodeValue());
      }
    }
    return (text == null) ? null : text.toString();
  }
}
