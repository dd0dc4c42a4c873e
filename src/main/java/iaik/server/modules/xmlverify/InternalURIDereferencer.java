/*
 * Resolves same-document references through the library dereferencer. Only when that fails does it
 * search the document for an element whose unqualified Id, id or ID attribute equals the fragment.
 * XPointer and xmlns fragments, and a missing "here" node, keep the library's original failure.
 */
package iaik.server.modules.xmlverify;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.filter.impl.dsig.Traverser;

import javax.xml.crypto.Data;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dereferences same-document URIs. A "#id" URI also finds an element whose Id, id or ID
 * attribute is not registered as an ID in the document.
 */
class InternalURIDereferencer extends URIDereferencerImpl {

  public InternalURIDereferencer() {
  }

  protected Data dereferenceInternalURI(URI uri, Node here, XMLCryptoContext context)
      throws URIReferenceException {
    try {
      return super.dereferenceInternalURI(uri, here, context);
    } catch (URIReferenceException ex) {
      // An empty URI yields no fragment, and a null fragment makes the check below rethrow the
      // library's exception.
      String fragment = uri.isEmpty() ? null : uri.getFragment();
      if (here == null || fragment == null || fragment.startsWith("xpointer(")
          || fragment.startsWith("xmlns(")) {
        throw ex;
      }
      Document document = (here instanceof Document) ? (Document) here : here.getOwnerDocument();
      // "*" lists every element in document order, so when several elements carry the value the
      // first one wins.
      NodeList elements = document.getElementsByTagName("*");
      for (int i = 0; i < elements.getLength(); i++) {
        Element element = (Element) elements.item(i);
        if (fragment.equals(element.getAttributeNS(null, "Id"))
            || fragment.equals(element.getAttributeNS(null, "id"))
            || fragment.equals(element.getAttributeNS(null, "ID"))) {
          return new DOMNodeSetData(new Traverser(element, false, true));
        }
      }
      throw ex;
    }
  }
}
