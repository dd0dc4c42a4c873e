// Stand-in for the XML security library's URI dereferencer (outside code). Same-document URIs
// ("", "#id", "#xpointer(/)", "#xpointer(...)" with "xmlns(p=ns)" parts) are resolved here: "#id"
// by the ids registered on a DOMCryptoContext, then by the document's own; the XPointer
// expression is evaluated with the JDK's javax.xml.xpath (id() finds the elements whose Id
// attributes are registered as IDs), and the nodes with their descendants form the node set.
// Other URIs are handed on to the JDK's own XML-DSig dereferencer.
package iaik.xml.crypto.utils;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.filter.impl.dsig.SequenceTraverser;
import iaik.xml.filter.impl.dsig.Traverser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class URIDereferencerImpl implements URIDereferencer {
  private static final Pattern XMLNS = Pattern.compile("xmlns\\(\\s*([^=\\s]+)\\s*=\\s*([^)]*)\\)");
  private static final Pattern XPOINTER = Pattern.compile("xpointer\\((.*)\\)\\s*$");

  public Data dereference(URIReference uriReference, XMLCryptoContext context) throws URIReferenceException {
    URI uri;
    try {
      uri = new URI(uriReference.getURI());
    } catch (URIException e) {
      throw new URIReferenceException(e);
    }
    if ((uri.isEmpty() || uri.isReference()) && uriReference instanceof DOMURIReference) {
      return dereferenceInternalURI(uri, ((DOMURIReference) uriReference).getHere(), context);
    }
    return XMLSignatureFactory.getInstance("DOM").getURIDereferencer().dereference(uriReference, context);
  }

  /**
   * Resolves a same-document URI in the document of the node "here".
   */
  protected Data dereferenceInternalURI(URI uri, Node here, XMLCryptoContext context) throws URIReferenceException {
    if (here == null) {
      throw new URIReferenceException("No document to resolve \"" + uri + "\" in.");
    }
    Document document = (here instanceof Document) ? (Document) here : here.getOwnerDocument();
    if (uri.isEmpty()) {
      return new DOMNodeSetData(new Traverser(document, false, true));
    }
    String fragment = uri.getFragment();
    Matcher xpointer = XPOINTER.matcher(fragment);
    if (!xpointer.find()) {
      // Ids registered on the context (setIdAttributeNS) come first, then the document's own.
      Element element = (context instanceof javax.xml.crypto.dom.DOMCryptoContext)
          ? ((javax.xml.crypto.dom.DOMCryptoContext) context).getElementById(fragment) : null;
      if (element == null) {
        element = document.getElementById(fragment);
      }
      if (element == null) {
        throw new URIReferenceException("No element with ID \"" + fragment + "\".");
      }
      return new DOMNodeSetData(new Traverser(element, false, true));
    }
    String expression = xpointer.group(1).trim();
    if (expression.equals("/")) {
      return new DOMNodeSetData(new Traverser(document, true, true));
    }
    final Map<String, String> namespaces = new HashMap<>();
    Matcher xmlns = XMLNS.matcher(fragment.substring(0, xpointer.start()));
    while (xmlns.find()) {
      namespaces.put(xmlns.group(1), xmlns.group(2).trim());
    }
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new NamespaceContext() {
      public String getNamespaceURI(String prefix) {
        return namespaces.get(prefix);
      }

      public String getPrefix(String namespaceURI) {
        return null;
      }

      public Iterator<String> getPrefixes(String namespaceURI) {
        return Collections.emptyIterator();
      }
    });
    NodeList nodes;
    try {
      nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
    } catch (Exception e) {
      throw new URIReferenceException("Cannot evaluate XPointer \"" + expression + "\".", e);
    }
    if (nodes.getLength() == 0) {
      throw new URIReferenceException("XPointer \"" + expression + "\" selects nothing.");
    }
    return new DOMNodeSetData(new SequenceTraverser(Nodes.iterator(nodes), true, true));
  }
}
