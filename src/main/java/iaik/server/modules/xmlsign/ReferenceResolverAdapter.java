/*
 * Lets a JAXP URIResolver act as both an IXSIL external and internal reference resolver, with
 * optional IXSIL delegates as fallbacks. External resolution turns a StreamSource into its stream
 * and serializes a DOMSource element into bytes. Internal resolution turns a DOMSource node into
 * an XPath node list. When the resolver yields nothing usable, or fails and a delegate exists,
 * that delegate is asked instead. A DataObjectListURIResolver gets this adapter at construction
 * and the current document before each internal lookup.
 */
package iaik.server.modules.xmlsign;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.ExternalReferenceResolverException;
import iaik.ixsil.exceptions.InternalReferenceResolverException;
import iaik.ixsil.util.DOMUtilsImpl;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is an adapter class that adapts between JAXP URIResolvers and
 * IXSIL reference resolvers.
 * 
 */

class ReferenceResolverAdapter
    implements ExternalReferenceResolverInterface,
               InternalReferenceResolverInterface {

  protected URIResolver uriResolver_;
  /**
   * Stays null until setBaseURI is called and is used only as the base for external resolution.
   */
  protected URI baseURI_;

  /**
   * Either delegate may be null; then resolver errors are thrown rather than passed on to a
   * fallback.
   */
  protected ExternalReferenceResolverInterface externalReferenceDelegate_;
  protected InternalReferenceResolverInterface internalReferenceDelegate_;

  protected ReferenceResolverAdapter (URIResolver uriResolver,
      ExternalReferenceResolverInterface externalReferenceDelegate, 
      InternalReferenceResolverInterface internalReferenceDelegate) {
    if (uriResolver == null) {
      throw new NullPointerException("Argument \"uriResolver\" must not be null.");
    }
    uriResolver_ = uriResolver;
    externalReferenceDelegate_ = externalReferenceDelegate;
    internalReferenceDelegate_ = internalReferenceDelegate;
    // Registers this adapter with a DataObjectListURIResolver so that resolver can reach back to
    // it.
    if (uriResolver_ instanceof DataObjectListURIResolver) {   
      ((DataObjectListURIResolver) uriResolver_)
          .setReferenceResolverAdapter(this);
    }
  }

  public InputStream resolve(URI uri) throws ExternalReferenceResolverException {
    InputStream result = null;
    try {
      // With no base URI set, the resolver gets a null base and must handle the URI as it stands.
      Source source = uriResolver_.resolve(uri.toString(), 
          baseURI_ != null ? baseURI_.toString() : null);
      if (source != null) {
        if (source instanceof StreamSource) {
          result = ((StreamSource)source).getInputStream();
        } else if (source instanceof DOMSource) {
          Node node = ((DOMSource)source).getNode();
          // A DOMSource holding any non-Element node leaves result null, so the delegate, if any,
          // decides.
          if (node instanceof Element) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
            // this is fine, because we know the type
            DOMUtilsImpl.serializeElement((Element)node, buffer);
            result = new ByteArrayInputStream(buffer.toByteArray());
          }
        }
      }
    } catch (TransformerException ex) {
      // With a delegate present the exception is swallowed and result stays null, which sends the
      // URI to the delegate below.
      if (externalReferenceDelegate_ == null) {
        throw new ExternalReferenceResolverException("Error resolving external URI: " + uri, ex);
      }
    } catch (DOMUtilsException ex) {
      if (externalReferenceDelegate_ == null) {
        throw new ExternalReferenceResolverException("Error serializing node list." + uri, ex);
      }
    }
    // Reached also when the resolver returned null or a Source type other than StreamSource or
    // DOMSource.
    if (result == null && externalReferenceDelegate_ != null) {
      result = externalReferenceDelegate_.resolve(uri);
    }
    // May be null when neither the resolver nor a delegate produced a stream.
    return result;
  }


  public void setBaseURI(URI baseURI) {
    baseURI_ = baseURI;
    // Keeps the fallback's base in step so both resolve relative URIs against the same base.
    if (externalReferenceDelegate_ != null) {
      externalReferenceDelegate_.setBaseURI(baseURI);
    }
  }

  public NodeList resolve(URI uri, Document xmlDocumentOM,
      NodeList hereResult) throws InternalReferenceResolverException {
    NodeList result = null;
    // The document must be set before resolve so the resolver can look up nodes within it.
    if (uriResolver_ instanceof DataObjectListURIResolver) {
      ((DataObjectListURIResolver)uriResolver_).setXmlDocumentOM(xmlDocumentOM);
    }
    try {
      // Internal references are resolved without a base URI.
      Source source = uriResolver_.resolve(uri.toString(), null);
      // Any non-DOMSource result, including null, gives a null list and so falls back to the
      // delegate.
      if (source instanceof DOMSource) {
        result = Utility.makeXPathNodeList(((DOMSource)source).getNode());
      } else {
        result = null;
      }
    } catch (TransformerException ex) {
      // With a delegate present the error is swallowed and the delegate is tried instead.
      if (internalReferenceDelegate_ == null) {
        throw new InternalReferenceResolverException("Error resolving internal URI: " + uri, ex);
      }
    }
    if (result == null && internalReferenceDelegate_ != null) {
      result = internalReferenceDelegate_.resolve(uri, xmlDocumentOM, hereResult);
    }
    return result;
  }

  public URI getBaseURI() {
    return baseURI_;
  }

  public ExternalReferenceResolverInterface getExternalReferenceDelegate() {
    return externalReferenceDelegate_;
  }

  public InternalReferenceResolverInterface getInternalReferenceDelegate() {
    return internalReferenceDelegate_;
  }

  public URIResolver getUriResolver() {
    return uriResolver_;
  }

  public void setExternalReferenceDelegate(ExternalReferenceResolverInterface externalReferenceDelegate) {
    externalReferenceDelegate_ = externalReferenceDelegate;
  }

  public void setInternalReferenceDelegate(InternalReferenceResolverInterface internalReferenceDelegate) {
    internalReferenceDelegate_ = internalReferenceDelegate;
  }

  public void setUriResolver(URIResolver uriResolver) {
    if (uriResolver == null) {
      throw new NullPointerException("Argument \"uriResolver\" must not be null.");
    }
    uriResolver_ = uriResolver;
  }

}
