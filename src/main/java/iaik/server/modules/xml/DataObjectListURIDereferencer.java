package iaik.server.modules.xml;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.AlgorithmUnavailableException;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.InputStreamHashEngine;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Nodes;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.filter.impl.dsig.CanonInputStream;
import iaik.xml.filter.impl.dsig.Canonicalizer;
import iaik.xml.filter.impl.dsig.SequenceTraverser;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Resolves references first against caller-supplied data objects and supplements, keyed by URI,
 * and only then as same-document or external URIs. As a URIResolver it also records each
 * supplement it serves and wraps its stream in a hash engine, so the hash can be read back by URI
 * through getSupplementHashValue.
 */
public class DataObjectListURIDereferencer extends URIDereferencerImpl implements URIResolver
{

  /**
   * 
   */
  protected static final String SERIALZER_LINE_BREAK = new String (
      new char[] { '\n' });

  /**
   * 
   */
  protected static final String SERIALZER_ENCODING = "UTF-8";

  /**
   * 
   */
  protected Log log_;

  /**
   * 
   */
  protected TransactionId transactionId_;

  /**
   * 
   */
  protected Hashtable objectsTable_;

  /**
   * 
   */
  protected Hashtable uriTable_;

  /**
   * 
   */
  protected Hashtable supplementTable_;
  
  /**
   * A set of resolved data objects.
   */
  protected HashSet resolvedDataObjects_;
  
  /**
   * A list of resolved supplement data objects.
   */
  protected Vector resolvedSupplements_;
  
  /**
   * A table holding the supplement data objects and their corresponding
   * hash engines.
   */
  protected Hashtable supplementHashEngineTable_;
  
  /**
   * A table holding the supplement data objects and the hash algorithm names
   * used to hash it.
   * If a data object is not in this table, the default (hashAlgorithmName_)
   * should be used.
   */
  protected Hashtable supplementHashAlgorithmTable_;
  
  /**
   * 
   */
  protected CryptoModule cryptoModule_;

  /**
   * 
   */
  protected Map supplementURItoHashAlgorithmNameMap_;

  /**
   * The document to resolve against.
   */
  protected Document xmlDocumentOM_;

  /**
   * States, whether this instance should resolve supplements.
   */
  protected boolean isSupplementResolver_;

  /**
   * The default hash algorithm used to calculate the supplement registry.
   */
  protected String hashAlgorithmName_;

  /**
   * 
   */
  boolean permitFileURIs_ = false;

  /**
   * 
   */
  XMLCryptoContext context_;
  
  /**
   * Constructor used to make a uri dereferencer without objectsTable_.
   * Do not use!
   */
  private DataObjectListURIDereferencer ()
  {
  }
  
  /**
   * Creates a new <code>DataObjectListURIDereferencer</code>.
   * 
   * @param dataObjectList
   *          A data object list to resolve references to.
   * @param supplementList
   *          A list of supplement data objects to resolve references to.
   * @param context
   *          The context.
   * @param permitFileURIs
   *          States whether file URIs should be resolved.
   */
  public DataObjectListURIDereferencer (Log log, TransactionId transactionId,
      List dataObjectList, List supplementList, XMLCryptoContext context,
      boolean permitFileURIs)
  {
    // Remember log as instance variables.
    log_ = log;
    transactionId_ = transactionId;
    permitFileURIs_ = permitFileURIs;
    context_ = context;

    // Create a hash table for efficient uri->data object resolving.
    uriTable_ = new Hashtable (dataObjectList.size ());
    // Values in objectsTable_ and supplementTable_ are either a single DataObject or, once a URI
    // repeats, a List of them in insertion order. fetchDataObject hands out list entries one per
    // lookup.
    objectsTable_ = new Hashtable (dataObjectList.size ());

    // Fill the table with the resolveable data objects.
    Iterator dataObjectIterator = dataObjectList.iterator ();
    while (dataObjectIterator.hasNext ())
    {
      DataObject dataObject = (DataObject) dataObjectIterator.next ();
      String dataObjectURI = dataObject.getURI ();
      // Data objects without a URI get no table entry here, so dereference can never find them by
      // URI.
      if (dataObjectURI == null || dataObjectURI.equals (""))
      {
        // data object uri is not set - it will never be resolved
        continue;
      }
      // Update table.
      if (!objectsTable_.containsKey (dataObjectURI))
      {
        // There is no data object with this uri, yet. Add it.
        objectsTable_.put (dataObject.getURI (), dataObject);
      }
      else
      {
        // A data object with this uri already exists. Get it.
        Object firstObject = objectsTable_.remove (dataObjectURI);

        if (firstObject instanceof DataObject)
        {
          // One data object of this uri exists previously. Add it to a list
          // and store this object.
          DataObject object = (DataObject) firstObject;
          List entryList = new ArrayList ();
          entryList.add (object);
          entryList.add (dataObject);
          objectsTable_.put (dataObjectURI, entryList);
        }
        else if (firstObject instanceof List)
        {
          // Several data objects of this ur exist. Add this one to the list.
          List entryList = (List) firstObject;
          entryList.add (dataObject);
          objectsTable_.put (dataObjectURI, entryList);
        }
      } // else (if (!objectsTable_.containsKey(dataObjectURI)))
    } // while dataObjectIterator

    // Create a set holding all data object resolved while signature generation.
    resolvedDataObjects_ = new HashSet (dataObjectList.size ());

    // Create a hash table for efficient uri->supplement data object resolving.
    supplementTable_ = new Hashtable (supplementList.size ());

    // Fill the table with the resolveable supplements.
    Iterator supplementIterator = supplementList.iterator ();
    while (supplementIterator.hasNext ())
    {
      DataObject supplement = (DataObject) supplementIterator.next ();
      // There is no null check here. Hashtable rejects a null key with NullPointerException, so
      // every supplement must carry a URI. An empty URI is accepted, unlike for data objects.
      String supplmentURI = supplement.getURI ();
      // Update table.
      if (!supplementTable_.containsKey (supplmentURI))
      {
        // There is no data object with this uri, yet. Add it.
        supplementTable_.put (supplmentURI, supplement);
      }
      else
      {
        // A supplement with this uri already exists. Get it.
        Object firstObject = supplementTable_.remove (supplmentURI);

        if (firstObject instanceof DataObject)
        {
          // One supplement of this uri exists previously. Add it to a list
          // and store this object.
          DataObject object = (DataObject) firstObject;
          List entryList = new ArrayList ();
          entryList.add (object);
          entryList.add (supplement);
          supplementTable_.put (supplmentURI, entryList);
        }
        else if (firstObject instanceof List)
        {
          // Several supplements of this ur exist. Add this one to the list.
          List entryList = (List) firstObject;
          entryList.add (supplement);
          supplementTable_.put (supplmentURI, entryList);
        }
      } // else (if (!supplementTable_.containsKey(supplmentURI)))
    } // while supplementIterator

    // Create a tables for resolved supplements.
    supplementHashEngineTable_ = new Hashtable (supplementList.size ());
    resolvedSupplements_ = new Vector (supplementList.size ());
    // The crypto module is bound to this transaction and supplies the hash engines for
    // supplements.
    cryptoModule_ = CryptoModuleFactory.getInstance (transactionId);
  }

  /**
   * Adds a data object to the object table.
   * 
   * @param uri
   *          The id of the data object.
   * @param dataObject
   *          The data object to add.
   */
  public void add (String uri, DataObject dataObject)
  {

    // The object is stored under its own URI, or under the given uri if it has none. The given uri
    // only matters when the object has no URI of its own.
    if (uri != null && !uri.equals ("") && dataObject != null)
    {
      String key = dataObject.getURI ();
      if (key == null || key.equals (""))
      {
        key = uri;
      }
      // Update table.
      if (!objectsTable_.containsKey (key))
      {
        // There is no data object with this uri, yet. Add it.
        objectsTable_.put (key, dataObject);
      }
      else
      {
        // Get object of this uri.
        Object firstObject = objectsTable_.remove (key);

        // Check, whether only one object of this uri exists.
        if (firstObject instanceof DataObject)
        {
          // One data object of this uri exists previously. Add it to a list
          // and store this object.
          DataObject object = (DataObject) firstObject;
          List entryList = new ArrayList ();
          entryList.add (object);
          entryList.add (dataObject);
          objectsTable_.put (key, entryList);
        }
        else if (firstObject instanceof List)
        {
          // Several data objects of this ur exist. Add this one to the list.
          List entryList = (List) firstObject;
          entryList.add (dataObject);
          objectsTable_.put (key, entryList);
        }
      }
    }
    // uriTable_ supplies the URI for objects without one of their own, and
    // createDataFromDataObject reads it back.
    if (dataObject.getURI () == null || dataObject.getURI ().equals (""))
    {
      // data object uri is not set - remember the given uri for it
      uriTable_.put (dataObject, uri);
      return;
    }
  }

  /**
   * Resolves an URIReference to a data object.
   * 
   * @param uriReference
   *          The reference to the data object.
   * @return The dereferenced data object as a <code>Data</code> object.
   * @throws URIReferenceException
   *           Thrown, if there is a problem fetching or parsing the data object
   *           behind the {@link URIReference}.
   */
  public Data dereference (URIReference uriReference,
      XMLCryptoContext context) throws URIReferenceException
  {
    // Do basic validity checks.
    if (uriReference == null)
    {
      throw new NullPointerException (
          "Argument 'uriReference' must not be null.");
    }
    if (context == null)
    {
      throw new NullPointerException ("Argument 'context' must not be null.");
    }
    // Get uri.
    String uriString = uriReference.getURI ();
    if (uriString == null)
    {
      throw new URIReferenceException (
          "Cannot resolve a URI of value 'null'.");
    }

    // Get data object.
    DataObject dataObject = fetchDataObject (uriString, objectsTable_);
    // Data objects win over supplements with the same URI, and both win over resolving the URI
    // itself.
    Data data = null;
    if (dataObject != null)
    {
      // Found data object from object table. Convert it into an XML Security
      // data object.
      data = createDataFromDataObject (dataObject);
      resolvedDataObjects_.add (dataObject);
    }
    else
    {
      // Try to fetch data object from supplementTable_.
      dataObject = fetchDataObject (uriString, supplementTable_);
      if (dataObject != null)
      {
        // Found data object from supplement table. Convert it into an XML
        // Security data object.
        data = createDataFromDataObject (dataObject);
      }
    }

    // data is also null when a matching object holds no content (a null node list, element or
    // stream), so such objects fall through to direct resolution.
    if (data == null)
    {
      // The uri cannot be resolved using the lists. Resolve it directly.
      return dereferenceURI (uriReference, context);
    }
    return data;
  }

  public Data dereferenceURI (URIReference uriReference, XMLCryptoContext context) throws URIReferenceException
  {
    String uriString = uriReference.getURI ();
    URI uri;
    try {
      uri = new URI (uriString);
    }
    catch (URIException e) {
      throw new URIReferenceException ("URI '" 
        + uriReference.getURI() + "' is not RFC 2396 compliant.", e);
    }
    // An empty URI selects the whole document and a fragment-only one selects an element in it.
    // Both are resolved against the "here" node, so same-document references must come as
    // DOMURIReference.
    if(uri.isEmpty() || uri.isReference()) {
      Node here = ((DOMURIReference)uriReference).getHere();
      return dereferenceInternalURI(uri, here, context);
    }
    return dereferenceExternalURI(uri, context, permitFileURIs_);
  }
  
  protected Data dereferenceExternalURI(
    URI uri,
    XMLCryptoContext context,
    boolean permitFileURIs) 
    throws URIReferenceException
  {

    // The global switch is checked first. When it is off, no external URI is resolved, whatever
    // permitFileURIs says.
    boolean permitted = ExternalReferenceChecker.permitExternalURLs ();
    if (permitted) {
      if(permitFileURIs == false) {
        String scheme = uri.getScheme();
        // A relative URI has no scheme, so with file URIs off it is rejected here, before
        // absolutization, just like an explicit file: URI.
        if(scheme == null || "file".equals(scheme) || "".equals(scheme))
          throw new URIReferenceException
            ("Resolving URI \"" + uri + "\" is not permitted.");
      }

      URI absoluteURI = null;
      
      if(uri.isAbsolute() == false) {
        
        URI baseURI;
        if(context.getBaseURI() == null) {
          throw new URIReferenceException
            ("Failed to absolutize URI '" 
              + uri.toString() + "', base URI given in context is null.");
        }
        try {
          baseURI = new URI (context.getBaseURI());
        }
        catch (URIException e) {
          throw new URIReferenceException
            ("Failed to absolutize URI '" 
              + uri.toString() + "', base URI '" + context.getBaseURI() 
              + "' given in context is not RFC 2396 compliant.", e);
        }
        // absolutizeURI needs an absolute base, so a relative base in the context is refused
        // rather than combined.
        if(baseURI.isAbsolute() == false) {
          throw new URIReferenceException
            ("Failed to absolutize URI '" 
              + uri.toString() + "', base URI '" + context.getBaseURI() 
              + "' given in context is not absolute according to RFC 2396.");
        }
        try {
          absoluteURI = URI.absolutizeURI(baseURI, uri);
        }
        catch (URIException e) {
          throw new URIReferenceException
          ("Failed to absolutize URI '" 
              + uri.toString() + "' with base URI '" + context.getBaseURI() 
              + "' given in context.", e);
        }
      }
      else {
        absoluteURI = uri;
      }
      
  
      // Dereference external URLs.
      InputStream referredData;
      String contentType = null;
      try {
        URL url = new URL (absoluteURI.toString());
        // The permission check runs on the absolutized URL, so the form of a relative reference
        // has no effect on it. The exception below is thrown inside the try, so the catch rewraps
        // it as "Cannot resolve url" with the list message as its cause.
        if(!ExternalReferenceChecker.isUrlPermitted (url, log_, transactionId_)) {
          if(log_.isDebugEnabled())
            log_.debug(transactionId_, 
              "Resolving url \"" + uri + "\" is not permitted.", null);
          Object [] params = { absoluteURI.toString() };
          throw new URIReferenceException
            ("Resolving url \"" + absoluteURI 
              + "\" is not permitted (URI is on blacklist).", null);
        }
        String protocol = url.getProtocol();
        if (protocol.equals ("http") || protocol.equals ("https"))
        {
          URLConnection con = url.openConnection ();
          if (con instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) con;
            // With redirects off, only the URL that passed isUrlPermitted is contacted. A 3xx
            // response is not followed, and its body is returned as the data.
            httpURLConnection.setInstanceFollowRedirects(false);
            referredData = con.getInputStream ();
            contentType = con.getContentType ();
          }
          else {
            throw new URIReferenceException
                ("Unsupported HTTP protocol implementation.");
          }
        }
        else {
          // Other schemes, file among them when permitted, are opened through URL.openStream, so
          // no content type is passed on.
          referredData = url.openStream ();
        }
      }
      catch (Exception e) {
        throw new URIReferenceException ("Cannot resolve url \""
            + absoluteURI + "\".", e);
      }
      // The stream is handed over unread, and the consumer reads and closes it.
      return new OctetStreamData (referredData, absoluteURI.toString(),
          contentType);
    }
    else {
      // Not permitted to resolve external uris.
      String message = "Resolving external url \"" + uri
      + "\" is not permitted.";
      log_.debug (transactionId_, message, null);
      throw new URIReferenceException (message);
    }
  }

  /**
   * Resolves URIs referencing supplements. Use this class to resolve supplement
   * URIs as it stores the supplements to return them later on.
   * 
   * @param href
   *          The URI reference as specified in the document.
   * @param base
   *          The base URI used to resolve the reference.
   * @see javax.xml.transform.URIResolver
   */
  public synchronized Source resolve (String href, String base)
      throws TransformerException
  {
    return resolveSupplementURI (href, base);
  }

  /**
   * Uses a {@link DataObject} to fulfill the {@link URIReference}.
   * 
   * @param dataObject
   *          A data object that may represent an {@link URIReference}.
   * @return An {@link Data} object according to the given {@link DataObject}.
   * @throws URIReferenceException
   *           Thrown, if there is a problem fetching or parsing the data object
   *           behind the {@link URIReference}.
   */
  private Data createDataFromDataObject (DataObject dataObject)
      throws URIReferenceException
  {
    Object o = null;

    // Get uri of dataobject.
    String uri = dataObject.getURI ();
    // With no URI on the object, the one registered through add is used. If none was registered,
    // uri stays null.
    if (uri == null || uri.equals (""))
    {
      // data object uri is not set
      uri = (String) uriTable_.get (dataObject);
    }

    if (dataObject instanceof XMLNodeListDataObject)
    {
      XMLNodeListDataObject xmlNodeListDataObject = (XMLNodeListDataObject) dataObject;
      NodeList nodeList = xmlNodeListDataObject.getNodeList ();
      if (nodeList != null)
      {
        o = new DOMNodeSetData (new SequenceTraverser (Nodes
            .iterator (nodeList), true, true));
      }
    }
    else if (dataObject instanceof XMLDataObject)
    {
      XMLDataObject xmlDataObject = (XMLDataObject) dataObject;

      Element elem = xmlDataObject.getElement ();
      if (elem != null)
      {
        // Distribute namespace declarations unless the element is referenced
        // by an empty or same-document uri.
        if (!uri.equals ("") && !uri.startsWith ("#"))
        {
          DOMUtils.distributeNSDeclarations(elem);
        }
        Traverser traverser = new Traverser (elem, true, true);
        o = new DOMNodeSetData (traverser);
      }
    }
    else if (dataObject instanceof BinaryDataObject)
    {
      BinaryDataObject binaryDataObject = (BinaryDataObject) dataObject;
      InputStream is = binaryDataObject.getInputStream ();
      if (is != null)
      {
        o = new OctetStreamData (binaryDataObject.getInputStream (), uri,
            binaryDataObject.getMimeType ());
      }
    }
    else
    {
      String message = "Could not handle data object. Unknown type: "
          + dataObject;
      if (log_ != null && log_.isDebugEnabled ())
      {
        log_.error (transactionId_, message, null);
      }
      throw new URIReferenceException (message);
    }
    // The result is null if the object holds no content, and dereference then resolves the URI
    // directly.
    return (Data) o;
  }

  /**
   * Fetches a {@link DataObject} from a Hashtable according to its reference
   * (uri).
   * 
   * @param uri
   *          The reference to fetch.
   * @return Returns the fetched {@link DataObject}.
   */
  private synchronized DataObject fetchDataObject (String uri,
      Hashtable objectTable)
  {
    DataObject dataObject = null;

    if (uri != null)
    {
      // Fetch object.
      Object object = objectTable.get (uri);

      if (object instanceof DataObject)
      {
        // One object of this uri exists.
        dataObject = (DataObject) object;
      }
      else if (object instanceof List)
      {
        // Each lookup removes and returns the first list entry, so duplicate URIs are served in
        // insertion order, one per reference. A single DataObject entry is never removed and is
        // returned on every lookup. The list stays a list even with one entry left.
        List objectList = (List) object;
        // Several objects of this uri exist.
        // Get first data object, remove it from the list and replace list in
        // table.
        if (!objectList.isEmpty ())
        {
          dataObject = (DataObject) objectList.remove (0);
        }
        objectTable.remove (uri);
        objectTable.put (uri, objectList);
      }
    }
    return dataObject;
  }

  /**
   * Resolves an URIRefernce to a supplement data object. Thius mehtod also
   * stores the found data object for further processing (signature generation).
   * 
   * @param href
   *          The URI reference as specified in the document.
   * @param base
   *          The base URI used to resolve the reference.
   * @return The resolved supplement source.
   */
  private synchronized Source resolveSupplementURI (String href,
      String base) throws TransformerException
  {
    Source uriSource = null;

    DataObject supplement = null;
    if (href != null)
    {
      // Fetch supplement from table.
      supplement = fetchDataObject (href, supplementTable_);
      // Supplements are looked up first here, the reverse of the order in dereference.
      if (supplement == null)
      {
        // Fall back to the data object table.
        supplement = fetchDataObject (href, objectsTable_);
      }
      else
      {
        if (log_ != null && log_.isDebugEnabled ())
        {
          log_
              .debug (transactionId_,
                  "Resolved URI successfully using supplements: " + href, null);
        }
      }
      if (supplement != null)
      {
        try
        {
          // A failure to build the source is only logged. uriSource stays null, and the URI is
          // then resolved directly below.
          uriSource = makeSupplementSource (supplement);
        }
        catch (Exception e)
        {
          // Log the exception and try to resolve the uri directly.
          log_.debug (null, "Error reolving supplement \""
              + supplement.getURI () + "\". Trying to directly resolve uri.",
              null);
        }
      }

      if (uriSource == null)
      {
        // uriReference could not be handled by this URIDereferencer.
        // Try to resolve it in the normal way using a "normal"
        // URIRefernceImpl
        // or maybe fail.
        log_.debug (transactionId_,
            "Could not resolve URI using supplements: " + href, null);
        try
        {
          // Check, whether URI is RFC 2396 compliant.
          new URI (href);

          URIReference uriReference = new URIReferenceImpl (href, null,
              xmlDocumentOM_);
          Data data = dereferenceURI (uriReference,
              context_);
          // Same-document results become a node-list supplement and other results become a binary
          // one, so makeSupplementSource can hash them like supplied supplements.
          if (data instanceof DOMNodeSetData)
          {
            // this comes from a same-document URI
            DOMNodeSetData setData = (DOMNodeSetData) data;
            NodeList nl = Nodes.nodeList (setData.iterator ());
            supplement = new XMLNodeListDataObjectImplementation (href, null,
                null, null, nl);
          }
          else if (data instanceof OctetStreamData)
          {
            OctetStreamData streamData = (OctetStreamData) data;
            InputStream is = streamData.getOctetStream ();

            // The stream is read fully into memory and closed, so the supplement keeps its bytes
            // after the connection is gone. The size is not limited.
            byte [] buffer = new byte [1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream ();
            int n;
            try
            {
              while ((n = is.read (buffer)) != -1)
              {
                  bos.write (buffer, 0, n);
              }
            }
            finally
            {
              is.close();
            }
            byte[] b = bos.toByteArray();
            bos.close();
            ByteArrayInputStream bas = new ByteArrayInputStream(b);

            // this comes from an other URI
            supplement = new BinaryDataObjectImplementation (href, null, null,
                null, bas);
          }
          uriSource = makeSupplementSource (supplement);
        }
        catch (IOException due)
        {
          throw new TransformerException ("Could not resolve URI: " + href, due);
        }
        catch (URIReferenceException ure)
        {
          throw new TransformerException ("Could not resolve URI: " + href, ure);
        }
        catch (URIException ure)
        {
          throw new TransformerException ("Could not resolve URI: " + href, ure);
        }
      }

      // Update the mapping between supplement URIs and hash algorithm names.
      if (!supplementURItoHashAlgorithmNameMap_.containsKey (href))
      {
        // The map must be set through setSupplementURItoHashAlgorithmNameMap before resolve runs,
        // since containsKey is called on it before this null test. An existing entry is left as it
        // is; otherwise the default algorithm is recorded, if one is set.
        if (supplementURItoHashAlgorithmNameMap_ != null && hashAlgorithmName_ != null)
        {
          supplementURItoHashAlgorithmNameMap_.put (href, hashAlgorithmName_);
        }
      }
      
      // Add current supplement to the list of resolved supplements.
      resolvedSupplements_.add (supplement);
    }

    // Every call appends to resolvedSupplements_, so a URI resolved twice appears twice in the
    // list.
    return uriSource;
  }

  /**
   * Returns the resolved data objects as a set.
   * 
   * @return The set of resolved data objects.
   */
  public Set getResolvedDataObjects ()
  {
    return resolvedDataObjects_;
  }

  /**
   * Returns the resolved supplements as a list.
   * 
   * @return The resolved supplements.
   */
  public List getResolvedSupplements ()
  {
    return resolvedSupplements_;
  }

  /**
   * Sets the map, the provides information about the hash agorithms for
   * supplements.
   * 
   * @param supplementURItoHashAlgorithmNameMap
   *          A map providing the hash algorithm uris for each supplement uri.
   */
  public void setSupplementURItoHashAlgorithmNameMap (
      Map supplementURItoHashAlgorithmNameMap)
  {
    supplementURItoHashAlgorithmNameMap_ = supplementURItoHashAlgorithmNameMap;
  }

  /**
   * Returns the mapping from supplement URIs to hash algorithm uris.
   * 
   * @return this.supplementURItoHashAlgorithmNameMap.
   */
  public Map getSupplementURItoHashAlgorithmNameMap ()
  {
    return supplementURItoHashAlgorithmNameMap_;
  }

  /**
   * Returns the algorithm name of the supplement, mapped to by the given URI.
   * 
   * @param supplementURI
   *          The uri of the supplement.
   * @return The hash algorithm uri as specified in the map, or
   *         <code>null</code>, if no hash algorithm uri is given for the
   *         supplement.
   */
  public String getSupplementHashAlgorithm (String supplementURI)
  {
    if (supplementURI != null)
    {
      // This also needs the map to be set: a non-null URI on a null map throws
      // NullPointerException.
      return (String) supplementURItoHashAlgorithmNameMap_.get (supplementURI);
    }
    return null;
  }

  /**
   * Returns the hash value of the supplement data object identified by
   * <code>uri</code>.
   * 
   * @param supplementURI
   *          The URI of the supplement to get the hash value from.
   * @return The hash value of the supplement.
   */
  public byte [] getSupplementHashValue (String supplementURI)
  {
    byte [] hashValue;
    InputStreamHashEngine hashEngine = null;
    if (supplementURI != null)
    {
      // Get supplement hash engine.
      hashEngine = (InputStreamHashEngine) supplementHashEngineTable_
          .get (supplementURI);
    }
    // The result is null unless a supplement of this URI was sourced through makeSupplementSource
    // with a known hash algorithm.
    if (hashEngine != null)
    {
      hashValue = hashEngine.getHash ();
    }
    else
    {
      hashValue = null;
    }
    return hashValue;
  }

  /**
   * Returns the xmlDocumentOM.
   * 
   * @return xmlDocumentOM.
   */
  protected Document getXmlDocumentOM ()
  {
    return xmlDocumentOM_;
  }

  /**
   * Set a header DOM tree.
   * 
   * @param xmlDocumentOM
   *          A DOM tree.
   */
  protected void setXmlDocumentOM (Document xmlDocumentOM)
  {
    this.xmlDocumentOM_ = xmlDocumentOM;
  }

  /**
   * Returns the isSupplementResolver.
   * 
   * @return isSupplementResolver.
   */
  protected boolean getIsSupplementResolver ()
  {
    return isSupplementResolver_;
  }

  /**
   * Sets the isSupplementResolver.
   * 
   * @param isSupplementResolver
   *          The boolean to set.
   */
  protected void setIsSupplementResolver (boolean isSupplementResolver)
  {
    this.isSupplementResolver_ = isSupplementResolver;
  }

  /**
   * Returns the hashAlgorithmName.
   * 
   * @return hashAlgorithmName.
   */
  protected String getHashAlgorithmName ()
  {
    return hashAlgorithmName_;
  }

  /**
   * Sets the hashAlgorithmName.
   * 
   * @param hashAlgorithmName
   *          The name of the algorithm to set.
   */
  public void setHashAlgorithmName (String hashAlgorithmName)
  {
    hashAlgorithmName_ = hashAlgorithmName;
  }

  protected Source makeSupplementSource (DataObject dataObject)
      throws TransformerException
  {
    InputStream sourceStream;
    String uri = dataObject.getURI ();
    if (dataObject instanceof XMLNodeListDataObject)
    {
      XMLNodeListDataObject xmlNodeListDataObject = (XMLNodeListDataObject) dataObject;
      xmlNodeListDataObject.getNodeList ();
      sourceStream = getAsCanonicalStream (xmlNodeListDataObject.getNodeList ());
    }
    else if (dataObject instanceof XMLDataObject)
    {
      XMLDataObject xmlDataObject = (XMLDataObject) dataObject;
      sourceStream = getAsCanonicalStream (xmlDataObject.getElement ());
    }
    else if (dataObject instanceof BinaryDataObject)
    {
      BinaryDataObject binaryDataObject = (BinaryDataObject) dataObject;
      sourceStream = binaryDataObject.getInputStream ();
    }
    else
    {
      String message = "Could not handle data object. Unknown type: "
          + dataObject;
      if (log_ != null)
      {
        log_.error (transactionId_, message, null);
      }
      throw new TransformerException (message);
    }

    // Hash engines are keyed by supplement URI and created only once per URI. A second source for
    // the same URI is returned unwrapped, so the stored engine stays the one built for the first.
    InputStreamHashEngine hashEngine = (InputStreamHashEngine) supplementHashEngineTable_
        .get (uri);
    if (hashEngine == null)
    {
      String hashAlgorithm = (String) supplementURItoHashAlgorithmNameMap_
          .get (uri);
      // A per-URI algorithm from the map takes precedence, and hashAlgorithmName_ is the fallback.
      if (hashAlgorithm == null)
      {
        hashAlgorithm = hashAlgorithmName_;
      }
      if (hashAlgorithm != null)
      {
        try
        {
          hashEngine = cryptoModule_.getInputStreamHashEngine (sourceStream,
              hashAlgorithm);
          supplementHashEngineTable_.put (uri, hashEngine);
          sourceStream = hashEngine.getInputStream ();
        }
        catch (AlgorithmUnavailableException ex)
        {
          String message = "Required algorithm for hashing a supplement unavailable: "
              + hashAlgorithm;
          if (log_ != null)
          {
            log_.error (transactionId_, message, ex);
          }
          throw new TransformerException (message, ex);
        }
      }
      else
      {
        // With no algorithm at all, the error is only logged. The source is returned without
        // hashing, and getSupplementHashValue yields null for this URI.
        String message = "Algorithm for hashing supplement is unknown.";
        if (log_ != null)
        {
          log_.error (transactionId_, message, (Throwable) null);
        }
      }
    }
    StreamSource dataObjectSource = new StreamSource (sourceStream, uri);
    return dataObjectSource;
  }

  protected InputStream getAsStream (NodeList nodeList)
      throws TransformerException
  {
    if (nodeList == null)
    {
      throw new NullPointerException (
          "Argument \"nodeList\" must not be null.");
    }
    Document helperDocument = null;
    try
    {
      helperDocument = DocumentBuilderFactory.newInstance ()
          .newDocumentBuilder ().newDocument ();
    }
    catch (ParserConfigurationException e)
    {
      throw new TransformerException (
          "Error creating InputStream from NodeList. Could not create helper document: "
              + e.getMessage ());
    }
    DocumentFragment documentFragment = helperDocument.createDocumentFragment ();
    int nodeCount = nodeList.getLength ();
    for (int i = 0; i < nodeCount; i++)
    {
      // importNode copies each node with its subtree into the helper document, so the source DOM
      // is left untouched and the nodes can share one fragment.
      Node importedNode = helperDocument.importNode (nodeList.item (i), true);
      documentFragment.appendChild (importedNode);
    }

    OutputFormat xmlFormatter = getOutputFormat ();
    ByteArrayOutputStream buffer = new ByteArrayOutputStream (1024);
    XMLSerializer serializer = new XMLSerializer (buffer, xmlFormatter);
    try
    {
      serializer.serialize (documentFragment);
    }
    catch (IOException ex)
    {
      // An I/O error is only printed, and the bytes written so far are still returned.
      ex.printStackTrace ();
    }
    return new ByteArrayInputStream (buffer.toByteArray ());
  }

  /**
   * Exports this document as a stream.
   * 
   * @param node
   *          The root node of the document to export.
   * @return An input stream containing the XML document as a byte stream.
   */
  protected InputStream getAsStream (Element node)
  {
    if (node == null)
    {
      throw new NullPointerException ("Argument \"node\" must not be null.");
    }

    OutputFormat xmlFormatter = getOutputFormat ();
    ByteArrayOutputStream buffer = new ByteArrayOutputStream (1024);
    XMLSerializer serializer = new XMLSerializer (buffer, xmlFormatter);
    try
    {
      serializer.serialize (node);
    }
    catch (IOException ex)
    {
      ex.printStackTrace ();
    }
    return new ByteArrayInputStream (buffer.toByteArray ());
  }

  /**
   * Exports this NodeList as a stream.
   * 
   * @param nodeList
   *          The nodeList to serialize.
   * @return An input stream containing the XML document as a byte stream.
   * @throws TransformerException 
   */
  protected InputStream getAsCanonicalStream (NodeList nodeList)
      throws TransformerException
  {
    if (nodeList == null)
    {
      throw new NullPointerException (
          "Argument \"nodeList\" must not be null.");
    }
    Element nlElem = null;
    Node nlParent = null;
    for (int i = 0; i < nodeList.getLength (); i++)
    {
      Node node = nodeList.item (i);
      // Only element nodes count; text, comments and other node types are skipped, and only the
      // first element's subtree is emitted. For example, for [a, b] where b is a child of a, a is
      // canonicalized. If b is a sibling of a, the list is rejected as a forest.
      if (node.getNodeType () == Node.ELEMENT_NODE)
      {
        if (nlElem == null)
        {
          nlElem = (Element) node;
          nlParent = nlElem.getParentNode ();
        }
        else
        {
          Element elem = (Element) node;
          // Siblings are detected only through the first element's parent, so an element with a
          // different parent, such as a descendant, passes.
          if (nlParent != null && elem.getParentNode ().equals (nlParent))
          {
            // Nodelist is a forest.
            throw new TransformerException(
                "Could not make aupplement source. Forest is not alowed.");
          }
        }
      }
    }
    if (nlElem == null)
    {
      throw new TransformerException (
          "Could not make supplement source. NodeList contains no element.");
    }
    return getAsCanonicalStream (nlElem);
  }

  /**
   * Exports this document as a stream.
   * 
   * @param element
   *          The element to emit and its descendants.
   * @return An input stream containing the XML document as a byte stream.
   */
  protected InputStream getAsCanonicalStream (Element element)
      throws TransformerException
  {
    if (element == null)
    {
      throw new NullPointerException ("Argument \"element\" must not be null.");
    }
    // distribute namespaces attribute - if applicable
    DOMUtils.distributeNSDeclarations (element);
    // Unlike in createDataFromDataObject, namespace declarations are distributed for every element
    // here, same-document ones included.
    Traverser traverser = new Traverser (element, true, true);
    return canonicalize (traverser);
  }

  /**
   * Returns a canonical stream from an iterator over nodes.
   * 
   * @param iterator
   *          The iterator over all elements of the document to canonicalize.
   * @return Returns the canonicalized document as an
   *         <code>InpuStream</code> object.
   * 
   * @throws TransformerException
   *           Thrown, if there is a problem in canonicalization process.
   */
  protected InputStream canonicalize (Iterator iterator)
      throws TransformerException
  {
    if (iterator == null)
    {
      throw new NullPointerException (
          "Argument \"iterator\" must not be null.");
    }
    Canonicalizer canonicalizer = new Canonicalizer (iterator, false, false,
        null);
    CanonInputStream canonInputStream = new CanonInputStream (canonicalizer);
    return canonInputStream;
  }

  protected InputStream canonicalize (NodeList nodeList)
  throws TransformerException
  {
    if (nodeList == null) {
      throw new NullPointerException (
          "Argument \"nodeList\" must not be null.");
    }
    Iterator iterator = Nodes.iterator (nodeList);
    return canonicalize (iterator);
  }

  /**
   * makes an update of the objecttbale for the given dataObject.
   * 
   * @param table
   *          The table to update
   * @param dataObject
   *          The dataObject to add.
   */
  private void updateTable (Hashtable table, DataObject dataObject)
  {
    // This keeps the same entry shape as the constructor: a single DataObject, or a List once the
    // URI repeats.
    if (!table.containsKey (dataObject.getURI ()))
    {
      // There is no data object with this uri, yet. Add it.
      table.put (dataObject.getURI (), dataObject);
    }
    else
    {
      // Get object of this uri.
      Object firstObject = table.remove (dataObject.getURI ());

      // Check, whether only one object of this uri exists.
      if (firstObject instanceof DataObject)
      {
        // One data object of this uri exists previously. Add it to a list and
        // store this object.
        DataObject object = (DataObject) firstObject;
        List entryList = new ArrayList ();
        entryList.add (object);
        entryList.add (dataObject);
        table.put (dataObject.getURI (), entryList);
      }
      else if (firstObject instanceof List)
      {
        // Several data objects of this ur exist. Add this one to the list.
        List entryList = (List) firstObject;
        entryList.add (dataObject);
        table.put (dataObject.getURI (), entryList);
      }
    }

  }

  /**
   * Returns the output format for the serialization of XML documents using
   * {@link XMLSerializer}s.
   * 
   * @return The output format.
   */
  protected OutputFormat getOutputFormat ()
  {
    // Set output format.
    OutputFormat xmlFormatter = new OutputFormat ();
    // There is no indentation, whitespace is preserved and no XML declaration is written. The
    // bytes therefore hold only the serialized nodes, in UTF-8 with "\n" line ends.
    xmlFormatter.setLineSeparator (SERIALZER_LINE_BREAK);
    xmlFormatter.setIndenting (false);
    xmlFormatter.setPreserveSpace (true);
    xmlFormatter.setOmitXMLDeclaration (true);
    xmlFormatter.setEncoding (SERIALZER_ENCODING);
    return xmlFormatter;
  }

}
