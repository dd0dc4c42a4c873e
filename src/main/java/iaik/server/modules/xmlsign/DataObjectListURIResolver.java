/*
 * Turns URIs met during an XML transformation into javax.xml.transform Sources, drawing on
 * caller-supplied data objects or supplements instead of fetching them. The constructor and add
 * index the objects by URI, and resolve then runs in one of two modes, picked by
 * isSupplementResolver_. In data-object mode, makeSource converts the matching object and records
 * it in resolvedDataObjects_. In supplement mode, XML is canonicalized, and every stream is
 * wrapped in a hash engine so the bytes the transformer reads yield a digest. Unregistered
 * supplement URIs fall back to the reference resolver adapter, so the adapter, document, hash
 * algorithm and algorithm map must be set before supplement resolution.
 */
package iaik.server.modules.xmlsign;

import iaik.ixsil.algorithms.CanonicalizationAlgorithmImplCanonicalXML;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.ExternalReferenceResolverException;
import iaik.ixsil.exceptions.InternalReferenceResolverException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.crypto.AlgorithmUnavailableException;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.server.modules.crypto.InputStreamHashEngine;
import iaik.server.modules.xml.BinaryDataObject;
import iaik.server.modules.xml.BinaryDataObjectImplementation;
import iaik.server.modules.xml.DataObject;
import iaik.server.modules.xml.XMLDataObject;
import iaik.server.modules.xml.XMLNodeListDataObject;
import iaik.server.modules.xml.XMLNodeListDataObjectImplementation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DataObjectListURIResolver implements URIResolver, Cloneable {
  // constants for the serialzer configuration
  protected final static String SERIALZER_LINE_BREAK = new String(new char[] { '\n' });

  protected final static String SERIALZER_ENCODING = "UTF-8";

  /**
   * May be null; resolveURI, makeSource and makeSupplementSource skip logging when it is.
   */
  protected Log log_;

  protected TransactionId transactionId_;

  /**
   * Maps each non-empty URI either to one DataObject or, once the URI has been seen twice, to a
   * List of them in registration order; resolveURI takes list entries from the front.
   */
  protected Hashtable objectsTable_;

  /**
   * Keyed by the data object itself rather than by URI, and holds only objects whose own URI is
   * null or empty; the value is the uri given to add, which makeSource uses as the Source system
   * id.
   */
  protected Hashtable uriTable_;

  /**
   * Same single-object-or-List shape as objectsTable_, keyed by supplement URI; Hashtable rejects
   * null keys, so a supplement with a null URI makes the constructor throw NullPointerException.
   */
  protected Hashtable supplementTable_;

  /**
   * Data objects for which makeSource produced a non-null Source; read by callers through
   * getResolvedDataObjects.
   */
  protected HashSet resolvedDataObjects_;

  /**
   * Every supplement converted by makeSupplementSource, in resolution order; an entry is added
   * only after the conversion returns without throwing.
   */
  protected Vector resolvedSupplements_;

  /**
   * Supplement URI to the InputStreamHashEngine created on its first conversion;
   * getSupplementHashValue reads the digest from it.
   */
  protected Hashtable supplementHashEngineTable_;

  protected CryptoModule cryptoModule_;

  /**
   * Caller-owned map set through the setter; resolveSupplementURI writes hashAlgorithmName_ into
   * it for each URI it resolves through the adapter, so it must be set before such a URI arrives.
   */
  protected Map supplementURItoHashAlgorithmNameMap_;

  /**
   * Supplies the internal and external delegates used only for supplement URIs that are absent
   * from supplementTable_.
   */
  protected ReferenceResolverAdapter referenceResolverAdapter_;

  /**
   * Document against which the internal delegate resolves empty or same-document supplement
   * references.
   */
  protected Document xmlDocumentOM_;

  protected boolean isSupplementResolver_;

  /**
   * Digest algorithm for new supplement hash engines; while it is null, makeSupplementSource
   * throws instead of creating an engine.
   */
  protected String hashAlgorithmName_;

  private DataObjectListURIResolver() {
    // empty constructor for cloning
  }

  /**
   * Builds both lookup tables from the two lists. Example: data objects A(u), B(u), C(v) give
   * objectsTable_ u→[A, B] and v→C. Data objects with a null or empty URI are skipped here and can
   * only be registered later through add.
   */
  protected DataObjectListURIResolver(Log log, TransactionId transactionId,
      List dataObjectList, List supplementList) {
    log_ = log;
    transactionId_ = transactionId;

    // put the data object URIs into a table
    uriTable_ = new Hashtable(dataObjectList.size());

    // fill the hashtable
    objectsTable_ = new Hashtable(dataObjectList.size());
    Iterator dataObjectIterator = dataObjectList.iterator();
    while (dataObjectIterator.hasNext()) {
      DataObject dataObject = (DataObject) dataObjectIterator.next();
      String dataObjectURI = dataObject.getURI();

      // Objects without a usable URI are left out, because a blank key could never match an href
      // passed to resolve.
      if ((dataObjectURI != null) && (!dataObjectURI.equals(""))) {
        if (!objectsTable_.containsKey(dataObjectURI)) {
          // URI not yet contained; put it into table
          objectsTable_.put(dataObject.getURI(), dataObject);

        }
        else {
          // remove current table entry
          Object firstObject = objectsTable_.remove(dataObjectURI);

          // insert current data object, but keep previous object(s) in a list
          if (firstObject instanceof DataObject) {
            DataObject object = (DataObject) firstObject;
            List entryList = new ArrayList();

            entryList.add(object);
            entryList.add(dataObject);

            // From the second occurrence on, the entry is a List; further duplicates are appended
            // to that same list.
            objectsTable_.put(dataObjectURI, entryList);
          }
          else if (firstObject instanceof List) {
            List entryList = (List) firstObject;

            entryList.add(dataObject);

            objectsTable_.put(dataObjectURI, entryList);
          }
        }
      }
    }

    // a Set of the resolved data objects
    resolvedDataObjects_ = new HashSet(dataObjectList.size());

    // fill the supplement hashtables
    supplementTable_ = new Hashtable(supplementList.size());
    // Unlike the data-object loop, no null or empty URI filter is applied to supplements.
    Iterator supplementIterator = supplementList.iterator();
    while (supplementIterator.hasNext()) {
      DataObject supplement = (DataObject) supplementIterator.next();
      String supplmentURI = supplement.getURI();

      if (!supplementTable_.containsKey(supplmentURI)) {
        // URI not yet contained; put it into table
        supplementTable_.put(supplmentURI, supplement);

      }
      else {
        // remove current table entry
        Object firstObject = supplementTable_.remove(supplmentURI);

        // insert current data object, but keep previous object(s) in a list
        if (firstObject instanceof DataObject) {
          DataObject object = (DataObject) firstObject;
          List entryList = new ArrayList();

          entryList.add(object);
          entryList.add(supplement);

          supplementTable_.put(supplmentURI, entryList);
        }
        else if (firstObject instanceof List) {
          List entryList = (List) firstObject;

          entryList.add(supplement);

          supplementTable_.put(supplmentURI, entryList);
        }
      }
    }

    supplementHashEngineTable_ = new Hashtable(supplementList.size());
    resolvedSupplements_ = new Vector(supplementList.size());

    // The crypto module is fetched once per resolver for this transaction and later shared with
    // clones.
    cryptoModule_ = CryptoModuleFactory.getInstance(transactionId);

  }

  /**
   * Registers a data object after construction. It goes into objectsTable_ under its own URI only
   * when both that URI and the uri argument are non-empty. Objects with a blank own URI go only
   * into uriTable_, so the two tables never hold the same object through this method.
   */
  public void add(String uri, DataObject dataObject) {
    // fill the hashtable
    if ((uri != null) && (!uri.equals("")) && (dataObject != null)
        && (dataObject.getURI() != null) && (!dataObject.getURI().equals(""))) {

      // Same duplicate handling as the constructor: a second registration under one URI turns the
      // entry into a List.
      if (!objectsTable_.containsKey(dataObject.getURI())) {
        // URI not yet contained; put it into table
        objectsTable_.put(dataObject.getURI(), dataObject);
      }
      else {
        Object firstObject = objectsTable_.remove(dataObject.getURI());

        // insert current data object, but keep previous object(s) in a list
        if (firstObject instanceof DataObject) {
          DataObject object = (DataObject) firstObject;
          List entryList = new ArrayList();

          entryList.add(object);
          entryList.add(dataObject);

          objectsTable_.put(dataObject.getURI(), entryList);
        }
        else if (firstObject instanceof List) {
          List entryList = (List) firstObject;

          entryList.add(dataObject);

          objectsTable_.put(dataObject.getURI(), entryList);
        }

      }

    }
    // put the appropriate URI into the URI table
    if ((dataObject.getURI() == null) || (dataObject.getURI().equals(""))) {
      // URI may be used to resolve the return value of the resolve method
      uriTable_.put(dataObject, uri);
    }
  }

  /**
   * Entry point called by the transformer; synchronized so that concurrent resolves do not
   * interleave their changes to the shared tables and lists.
   */
  public synchronized Source resolve(String href, String base) throws TransformerException {
    Source uriSource = null;

    if (isSupplementResolver_) {
      // try resolve supplement
      uriSource = resolveSupplementURI(href, base);
    }
    else {
      // try resolve data object
      uriSource = resolveURI(href, base);

    }

    return uriSource;
  }

  /**
   * Looks up href in objectsTable_. A single-object entry is never removed, so repeated resolves
   * return it each time. A List entry is consumed in order: with u→[A, B], the first call yields
   * A, the second B, and a third finds the list empty and returns null.
   */
  private synchronized Source resolveURI(String href, String base) throws TransformerException {

    Source uriSource = null;
    DataObject dataObject = null;

    // first: get the data object for the given URI
    if (href != null) {
      Object object = objectsTable_.get(href);
      if (object instanceof DataObject) {
        dataObject = (DataObject) object;

      }
      else if (object instanceof List) {
        List objectList = (List) object;
        if (!objectList.isEmpty()) {
          dataObject = (DataObject) objectList.remove(0);
        }

        // The same list object is put back after remove(0), so the entry stays a List even once it
        // has been drained.
        objectsTable_.remove(href);
        objectsTable_.put(href, objectList);
      }
      if (dataObject != null) {
        // first try to convert the data object
        uriSource = makeSource(dataObject);

        // now we have the URI, remember if we were able to resolve it
        if (uriSource != null) {
          // makeSource returns null when the object holds no node list, element or stream, and
          // such objects are not counted as resolved.
          resolvedDataObjects_.add(dataObject);
        }
      }

    }
    if (log_ != null) {
      if (uriSource != null) {
        log_.debug(transactionId_, "Resolved URI successfully using data objects: " + href, null);
      }
      else {
        log_.debug(transactionId_, "Could not resolve URI using data objects: " + href, null);
      }
    }

    return uriSource;

  }

  /**
   * Registered supplements are converted directly, with List entries consumed from the front as in
   * resolveURI. Any other href is parsed and fetched through the reference resolver adapter,
   * wrapped as a data object and then converted the same way. I/O, resolver and URI failures are
   * rethrown as TransformerException naming the href.
   */
  private synchronized Source resolveSupplementURI(String href, String base)
      throws TransformerException {
    Source uriSource = null;
    DataObject supplement = null;

    if (href != null) {

      // first: get the supplement for the given URI
      Object object = supplementTable_.get(href);

      // OK, this is a registered supplement,
      // convert it directly
      if (object != null) {
        if (object instanceof DataObject) {
          supplement = (DataObject) object;

        }
        else if (object instanceof List) {
          List objectList = (List) object;
          supplement = (DataObject) objectList.remove(0);

          supplementTable_.remove(href);
          supplementTable_.put(href, objectList);
        }

        // convert the supplement
        uriSource = makeSupplementSource(supplement);

        // now we have the URI, remember if we were able to resolve it
        resolvedSupplements_.add(supplement);

      }
      else {
        // OK, this is maybe an external reference
        // We try to resolve it using the reference resolver
        // delegate passed by the user

        try {
          // URIs that URI reports as empty or as a reference go to the internal delegate and are
          // resolved against xmlDocumentOM_; all others go to the external delegate.
          URI uri = new URI(href);

          if (uri.isEmpty() || uri.isReference()) {
            // try internal resolve
            NodeList nl = referenceResolverAdapter_.internalReferenceDelegate_.resolve(uri,
                xmlDocumentOM_, null);

            // The node list returned by the internal delegate becomes an XML node-list supplement,
            // so makeSupplementSource will canonicalize it.
            supplement = new XMLNodeListDataObjectImplementation(href, null, null, null, nl);

          }
          else {
            // try external resolution
            InputStream is = referenceResolverAdapter_.externalReferenceDelegate_.resolve(uri);

            // The external stream is read fully into memory in 1024-byte chunks and closed in the
            // finally block. The supplement therefore owns a fresh in-memory stream that can be
            // read after the delegate's stream is gone.
            byte[] buffer = new byte[1024];
            int n;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
              while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
              }
            }
            finally {
              is.close();
            }

            byte[] content = bos.toByteArray();

            bos.close();

            ByteArrayInputStream bas = new ByteArrayInputStream(content);

            supplement = new BinaryDataObjectImplementation(href, null, null, null, bas);

          }

          // Only adapter-resolved URIs get an algorithm entry here; registered supplements are not
          // written to this map by this class.
          supplementURItoHashAlgorithmNameMap_.put(href, hashAlgorithmName_);

          // prepare the supplement for signature verification
          uriSource = makeSupplementSource(supplement);

          // now we have the URI, remember if we were able to resolve it
          resolvedSupplements_.add(supplement);
        }
        catch (IOException due) {
          throw new TransformerException("Could not resolve URI: " + href, due);
        }
        catch (ExternalReferenceResolverException ere) {
          throw new TransformerException("Could not resolve URI: " + href, ere);
        }
        catch (InternalReferenceResolverException ere) {
          throw new TransformerException("Could not resolve URI: " + href, ere);
        }
        catch (URIException ure) {
          throw new TransformerException("Could not resolve URI: " + href, ure);
        }
      }
    }

    return uriSource;
  }

  /**
   * Shallow copy: every table, set and list is shared with the original, so resolving through a
   * clone consumes the same duplicate lists and adds to the same resolved collections.
   */
  @Override
  public Object clone() {
    DataObjectListURIResolver resolver = new DataObjectListURIResolver();

    resolver.cryptoModule_ = this.cryptoModule_;
    resolver.hashAlgorithmName_ = this.hashAlgorithmName_;
    resolver.isSupplementResolver_ = this.isSupplementResolver_;
    resolver.log_ = this.log_;
    resolver.objectsTable_ = this.objectsTable_;
    resolver.referenceResolverAdapter_ = this.referenceResolverAdapter_;
    resolver.resolvedDataObjects_ = this.resolvedDataObjects_;
    resolver.resolvedSupplements_ = this.resolvedSupplements_;
    resolver.supplementHashEngineTable_ = this.supplementHashEngineTable_;
    resolver.supplementTable_ = this.supplementTable_;
    resolver.supplementURItoHashAlgorithmNameMap_ = this.supplementURItoHashAlgorithmNameMap_;
    resolver.transactionId_ = this.transactionId_;
    resolver.uriTable_ = this.uriTable_;
    resolver.xmlDocumentOM_ = this.xmlDocumentOM_;

    return resolver;
  }

  /**
   * Returns the live set, which later resolves keep updating.
   */
  public Set getResolvedDataObjects() {
    return resolvedDataObjects_;
  }

  /**
   * Returns the live list, which later resolves keep updating.
   */
  public List getResolvedSupplements() {
    return resolvedSupplements_;
  }

  public void setSupplementURItoHashAlgorithmNameMap(Map supplementURItoHashAlgorithmNameMap) {
    supplementURItoHashAlgorithmNameMap_ = supplementURItoHashAlgorithmNameMap;
  }

  public Map getSupplementURItoHashAlgorithmNameMap() {
    return supplementURItoHashAlgorithmNameMap_;
  }

  /**
   * Yields null for a null URI or for a URI not entered in the map, which includes registered
   * supplements unless the caller put them there.
   */
  public String getSupplementHashAlgorithm(String supplementURI) {
    String hashMethod = null;
    if (supplementURI != null) {
      hashMethod = (String) supplementURItoHashAlgorithmNameMap_.get(supplementURI);
    }
    return hashMethod;
  }

  /**
   * Yields null when no hash engine exists for the URI, that is, when the supplement was never
   * converted by makeSupplementSource.
   */
  public byte[] getSupplementHashValue(String supplementURI) {
    InputStreamHashEngine hashEngine = null;
    if (supplementURI != null) {
      hashEngine = (InputStreamHashEngine) supplementHashEngineTable_.get(supplementURI);
    }
    byte[] hashValue = null;
    if (hashEngine != null) {
      hashValue = hashEngine.getHash();
    }
    return hashValue;
  }

  protected ReferenceResolverAdapter getReferenceResolverAdapter() {
    return referenceResolverAdapter_;
  }

  protected void setReferenceResolverAdapter(ReferenceResolverAdapter referenceResolverAdapter) {
    referenceResolverAdapter_ = referenceResolverAdapter;
  }

  protected Document getXmlDocumentOM() {
    return xmlDocumentOM_;
  }

  protected void setXmlDocumentOM(Document xmlDocumentOM) {
    xmlDocumentOM_ = xmlDocumentOM;
  }

  protected boolean getIsSupplementResolver() {
    return isSupplementResolver_;
  }

  protected void setIsSupplementResolver(boolean isSupplementResolver) {
    isSupplementResolver_ = isSupplementResolver;
  }

  protected String getHashAlgorithmName() {
    return hashAlgorithmName_;
  }

  protected void setHashAlgorithmName(String hashAlgorithmName) {
    hashAlgorithmName_ = hashAlgorithmName;
  }

  /**
   * Converts a data object to a Source, using the uriTable_ entry as system id when the object's
   * own URI is blank. Node lists are serialized to bytes and handed over as a StreamSource,
   * elements go in as a DOMSource and binary objects as a StreamSource over their stream. Missing
   * content yields null, and an unknown type throws.
   */
  protected Source makeSource(DataObject dataObject) throws TransformerException {
    Source dataObjectSource = null;
    String uri = dataObject.getURI();
    // OK, may be an empty string in fact
    if ((uri == null) || (uri.equals(""))) {
      // use the appropriate URI
      uri = (String) uriTable_.get(dataObject);
    }

    if (dataObject instanceof XMLNodeListDataObject) {
      XMLNodeListDataObject xmlNodeListDataObject = (XMLNodeListDataObject) dataObject;

      // check if we actually have a node list

      NodeList nodeList = xmlNodeListDataObject.getNodeList();

      if (nodeList != null) {
        // Imported node lists cannot be wrapped in a DOMSource as a whole, so they are serialized
        // into a byte stream first.
        InputStream sourceStream = getAsStream(xmlNodeListDataObject.getNodeList());
        dataObjectSource = new StreamSource(sourceStream, uri);

      }
    }
    else if (dataObject instanceof XMLDataObject) {
      XMLDataObject xmlDataObject = (XMLDataObject) dataObject;

      // check if we actually have an element
      Element elem = xmlDataObject.getElement();
      if (elem != null) {
        dataObjectSource = new DOMSource(xmlDataObject.getElement(), uri);
      }
    }
    else if (dataObject instanceof BinaryDataObject) {
      // javax.xml.transform.stream.StreamSource
      BinaryDataObject binaryDataObject = (BinaryDataObject) dataObject;
      // check if we actually have an input stream
      InputStream is = binaryDataObject.getInputStream();
      if (is != null) {
        dataObjectSource = new StreamSource(binaryDataObject.getInputStream(), uri);
      }
    }
    else {
      String message = "Could not handle data object. Unknown type: " + dataObject;

      if (log_ != null) {
        log_.error(transactionId_, message, null);
      }
      throw new TransformerException(message);
    }
    return dataObjectSource;
  }

  /**
   * Builds the hashed stream for a supplement. XML content is canonicalized and binary content is
   * passed through unchanged. The first conversion of a URI wraps the stream in a hash engine, so
   * whatever the transformer reads also feeds the digest that getSupplementHashValue later
   * returns.
   */
  protected Source makeSupplementSource(DataObject dataObject) throws TransformerException {
    InputStream sourceStream;
    String uri = dataObject.getURI();
    if (dataObject instanceof XMLNodeListDataObject) {
      XMLNodeListDataObject xmlNodeListDataObject = (XMLNodeListDataObject) dataObject;
      sourceStream = getAsCanonicalStream(xmlNodeListDataObject.getNodeList());
    }
    else if (dataObject instanceof XMLDataObject) {
      XMLDataObject xmlDataObject = (XMLDataObject) dataObject;
      sourceStream = getAsCanonicalStream(xmlDataObject.getElement());
    }
    else if (dataObject instanceof BinaryDataObject) {
      // javax.xml.transform.stream.StreamSource
      BinaryDataObject binaryDataObject = (BinaryDataObject) dataObject;
      sourceStream = binaryDataObject.getInputStream();
    }
    else {
      String message = "Could not handle data object. Unknown type: " + dataObject;

      if (log_ != null) {
        log_.error(transactionId_, message, null);
      }
      throw new TransformerException(message);
    }

    // If an engine already exists for this URI, the new stream is returned unwrapped, so only the
    // first conversion of a URI contributes to its hash.
    InputStreamHashEngine hashEngine =
        (InputStreamHashEngine) supplementHashEngineTable_.get(uri);

    if (hashEngine == null) {

      if (hashAlgorithmName_ == null) {
        String message = "Algorithm for hashing supplement is unknown.";
        if (log_ != null) {
          log_.error(transactionId_, message, (Throwable) null);
        }
        throw new TransformerException(message, (Throwable) null);
      }

      try {
        hashEngine = cryptoModule_.getInputStreamHashEngine(sourceStream, hashAlgorithmName_);
        supplementHashEngineTable_.put(uri, hashEngine);
        // The wrapped stream replaces the raw one; reading it is what drives the hash computation.
        sourceStream = hashEngine.getInputStream();
      }
      catch (AlgorithmUnavailableException ex) {
        String message =
            "Required algorithm for hashing a supplement unavailable: " + hashAlgorithmName_;
        if (log_ != null) {
          log_.error(transactionId_, message, ex);
        }
        throw new TransformerException(message, ex);
      }

    }
    StreamSource converted = new StreamSource(sourceStream, uri);

    return converted;
  }

  /**
   * Deep-imports each node into a fragment of a fresh document, so nodes from any owner document
   * can be serialized together and the originals stay untouched. An IOException is printed, and
   * whatever bytes were already buffered are still returned.
   */
  protected InputStream getAsStream(NodeList nodeList) {
    if (nodeList == null) {
      throw new NullPointerException("Argument \"nodeList\" must not be null.");
    }

    // create document and DocumentFragment
    Document helperDocument = DOMUtils.createDocumentFromScratch();
    DocumentFragment documentFragment = helperDocument.createDocumentFragment();

    // import node list
    int nodeCount = nodeList.getLength();
    for (int i = 0; i < nodeCount; i++) {
      Node importedNode = helperDocument.importNode(nodeList.item(i), true);
      documentFragment.appendChild(importedNode);
    }

    // get the output format
    OutputFormat xmlFormatter = getOutputFormat();

    // initialise the serializer
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    XMLSerializer serializer = new XMLSerializer(buffer, xmlFormatter);

    // and use it to serialize DocumentFragment
    try {
      serializer.serialize(documentFragment);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    return new ByteArrayInputStream(buffer.toByteArray());
  }

  /**
   * Serializes a single element with the same output format. On an IOException it returns the
   * bytes written so far after printing the trace.
   */
  protected InputStream getAsStream(Element node) {
    if (node == null) {
      throw new NullPointerException("Argument \"node\" must not be null.");
    }

    // get the output format
    OutputFormat xmlFormatter = getOutputFormat();

    // initialise the serializer
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    XMLSerializer serializer = new XMLSerializer(buffer, xmlFormatter);

    // and use it to serialize Element
    try {
      serializer.serialize(node);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }

    return new ByteArrayInputStream(buffer.toByteArray());
  }

  /**
   * Expands the element into an XPath-style node list covering its subtree, then canonicalizes
   * that list.
   */
  protected InputStream getAsCanonicalStream(Element element) throws TransformerException {
    if (element == null) {
      throw new NullPointerException("Argument \"element\" must not be null.");
    }

    NodeList nl = Utility.makeXPathNodeList(element);
    return canonicalize(nl);
  }

  /**
   * Decides what to canonicalize by counting element nodes, stopping at two. Example: [text, E]
   * has one element, so only E's subtree is canonicalized and the text is dropped. [E1, text, E2]
   * reaches two, so the list is canonicalized as given. A list without elements throws.
   */
  protected InputStream getAsCanonicalStream(NodeList nodeList) throws TransformerException {

    if (nodeList == null) {
      throw new NullPointerException("Argument \"nodeList\" must not be null.");
    }

    Node nlNode = null;

    int elemCounter = 0;

    // check if there is more than one element
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        elemCounter++;
        nlNode = node;
        if (elemCounter == 2) {
          break;
        }
      }
    }

    if (elemCounter == 2) {
      // OK, we even have a node set.
      return canonicalize(nodeList);
    }
    else {
      // OK, there are not enough elements, so we use the first element
      if (nlNode != null) {
        NodeList nl = Utility.makeXPathNodeList(nlNode);
        return canonicalize(nl);
      }
    }

    log_.debug(transactionId_, "Error during canonicalization of supplement node list", null);
    throw new TransformerException("Unable to canonicalize supplement node list!");

  }

  /**
   * Runs the Canonical XML algorithm over the node list and returns its output stream; an
   * AlgorithmException is logged and rethrown as a TransformerException that carries only its
   * text.
   */
  protected InputStream canonicalize(NodeList nodeList) throws TransformerException {

    if (nodeList == null) {
      throw new NullPointerException("Argument \"nodeList\" must not be null.");
    }

    // get the default canonicalisation algorithm
    CanonicalizationAlgorithmImplCanonicalXML serializer =
        new CanonicalizationAlgorithmImplCanonicalXML();

    // initialise it with the node list
    serializer.setInput(nodeList);

    InputStream canonicalStream = null;
    try {
      canonicalStream = serializer.canonicalize();
    }
    catch (AlgorithmException ae) {
      log_.debug(transactionId_, "Error during canonicalization of supplement node list", ae);
      throw new TransformerException(ae.toString());
    }

    return canonicalStream;
  }

  /**
   * Merges a data object into a URI-keyed table, using the same single-object-to-List promotion
   * that the constructor and add perform inline.
   */
  private void updateTable(Hashtable table, DataObject dataObject) {

    if (!table.containsKey(dataObject.getURI())) {
      // URI not yet contained; put it into table
      table.put(dataObject.getURI(), dataObject);

    }
    else {
      Object firstObject = table.remove(dataObject.getURI());

      // insert current data object, but keep previous object(s) in a list
      if (firstObject instanceof DataObject) {
        DataObject object = (DataObject) firstObject;
        List entryList = new ArrayList();

        entryList.add(object);
        entryList.add(dataObject);

        table.put(dataObject.getURI(), entryList);
      }
      else if (firstObject instanceof List) {
        List entryList = (List) firstObject;

        entryList.add(dataObject);

        table.put(dataObject.getURI(), entryList);
      }

    }
  }

  /**
   * A new format on each call: no indentation, whitespace preserved, no XML declaration, UTF-8
   * encoding and a '\n' line separator, so the serialized node-list bytes stay close to the source
   * markup.
   */
  protected OutputFormat getOutputFormat() {
    OutputFormat xmlFormatter = new OutputFormat();

    // configure the OutputFormat object
    xmlFormatter.setLineSeparator(SERIALZER_LINE_BREAK);
    xmlFormatter.setIndenting(false);
    xmlFormatter.setPreserveSpace(true);
    xmlFormatter.setOmitXMLDeclaration(true);
    xmlFormatter.setEncoding(SERIALZER_ENCODING);
    return xmlFormatter;
  }

}
