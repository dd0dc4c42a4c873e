package iaik.server.modules.xmlsign;

import iaik.server.modules.IAIKException;
import iaik.asn1.CodingException;
import iaik.asn1.structures.Name;
import iaik.ixsil.exceptions.XPathUtilsException;
import iaik.ixsil.util.CanonicalXMLSerializerImpl;
import iaik.ixsil.util.CanonicalXMLSerializerInterface;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.XPathUtilsInterface;
import iaik.server.modules.xml.NodeListImplementation;
import iaik.server.modules.xml.XMLSignature;
import iaik.servertools.Constants;
import iaik.utils.Base64Exception;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeIteratorImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utility {

  ///////////////////////////////////////////////////////////////////////
  // constants
  // local names of the content elements used by method "getContentValue"
  static final String ELEM_CONTENT_XML = "XMLContent";
  static final String ELEM_CONTENT_BASE64 = "Base64Content";

  public static final String DATA_DELIMITER_LINE = "................................................................................";

  //////////////////////////////////////////////////////////////////////
  // parser feature and property names
  //////////////////////////////////////////////////////////////////////
	protected static final String
		SAXFEATURE_VALIDATION_              = "http://xml.org/sax/features/validation",
		SAXFEATURE_NAMESPACE_PROCESSING_    = "http://xml.org/sax/features/namespaces";
	protected static final String
		FEATURE_SCHEMA_VALIDATION_              = "http://apache.org/xml/features/validation/schema",
		FEATURE_DYNAMIC_VALIDATION_             = "http://apache.org/xml/features/validation/dynamic",
		FEATURE_CONTINUE_AFTER_FATALERROR_      = "http://apache.org/xml/features/continue-after-fatal-error",
		FEATURE_INCLUDE_IGNORABLE_WHITESPACE_   = "http://apache.org/xml/features/dom/include-ignorable-whitespace",
		FEATURE_CREATE_ENTITY_REF_NODES_        = "http://apache.org/xml/features/dom/create-entity-ref-nodes",
		FEATURE_DEFER_NODE_EXPANSION_           = "http://apache.org/xml/features/dom/defer-node-expansion",
		FEATURE_INCLUDE_PSVI_NODES_             = "http://apache.org/xml/features/validation/schema/augment-psvi";
	protected static final String
		PROPERTY_EXTERNAL_SCHEMALOCATION_             = "http://apache.org/xml/properties/schema/external-schemaLocation",
        PROPERTY_EXTERNAL_NONAMESPACESCHEMALOCATION_  = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";
  //////////////////////////////////////////////////////////////////////
  // Konstruktoren
  //////////////////////////////////////////////////////////////////////
  protected Utility(){
  }
  
  /**
   * namespace prefix / namespace URI pairs used as namespace declarations
   * when evaluating XPath expressions.
   */
  static final String namespacePrefixes_ =
		"dsig http://www.w3.org/2000/09/xmldsig# etsi http://uri.etsi.org/01903/v1.1.1# securitylayer http://www.buergerkarte.at/namespaces/securitylayer/20020225#";

	/** the date/time format used by formatDate */
	static final String DATETIME_FORMAT  = "yyyy-MM-dd'T'HH:mm:ss";



  //////////////////////////////////////////////////////////////////////
  // public methods
  //////////////////////////////////////////////////////////////////////
  
  /** Appends a list of items that are converted to Strings to the given buffer.<br>
   * The items will be separated with a delimiter line added by <code>DATA_DELIMITER_LINE</code>.<br>
   * Note that <code>null</code> elements in the given List will be represented as "null".
   * @param buffer the buffer where to append the formatted list to
   * @param objectList the List of items
   * @see Utility#DATA_DELIMITER_LINE
   */
  public static void appendList(StringBuffer buffer, List objectList){
    if(buffer == null){
      throw new NullPointerException("Argument \"buffer\" must not be null.");
    }
    if(objectList == null){
      throw new NullPointerException("Argument \"objectList\" must not be null.");
    }
    // Separators go only between items, so an empty list appends nothing and there is never a
    // trailing delimiter. For example, [a,b] gives "a", separator, delimiter line, separator, "b".
    Iterator iterator = objectList.iterator();
    boolean first = true;
    while(iterator.hasNext()){
      if(!first){
        buffer.append(Constants.LINE_SEPARATOR);
        buffer.append(DATA_DELIMITER_LINE);
        buffer.append(Constants.LINE_SEPARATOR);
      }
      buffer.append(iterator.next());
      first = false;
    }
  }

  /**
   * Moves all children of the given element to a newly created DocumentFragment
   * of the element's owner document.
   * @param e - the element whose children are moved.
   * @return the DocumentFragment containing the moved nodes, or null if e is null.
   */

  public static DocumentFragment moveChildrenToDocumentFragment(Element e){
    DocumentFragment docFrag =null;
    if (e instanceof Element){
      Document destinationDocument = e.getOwnerDocument();
      docFrag = destinationDocument.createDocumentFragment();
      //Get a list of all child nodes of the parent
      NodeList allChildNodes = e.getChildNodes();
      //the child list is live and shrinks while nodes are appended to the fragment
      //-> create a array of all nodes

      Node nodes[] = new Node[allChildNodes.getLength()];
      // Appending a node removes it from e, so walking the live list directly would skip every
      // second node.
      for (int i=0; i<nodes.length; i++)
        nodes[i] = allChildNodes.item(i);
      //now append all nodes in the array
      for (int i=0; i<nodes.length; i++)
        docFrag.appendChild(nodes[i]);
    }
    // Afterwards e has no children. The fragment belongs to the same owner document as e.
    return docFrag;
  }

  /**
   * Walks the DOM and searches all inherited namespace declarations for node n.
   * @param n the Node whose namespace declarations are searched
   * @return a Hashtable of <String,String>-pairs, which maps
   * namespace identifiers (e.g."xmlns:dsig") to namespace URIs (e.g."http://www.w3.org/2000/09/xmldsig#"),
   * or null if n is null.
   */
  public static Hashtable getNamespaces(Node n) {
    Hashtable namespaces = null;
    // Recurses up to the document element and then adds this element's declarations, so inner ones
    // replace outer ones of the same name. For example, root xmlns:a="u1" and child xmlns:a="u2"
    // give "xmlns:a"->"u2" for the child.
    if (n instanceof Node) {
      // n and every ancestor up to the document element must be Elements.
      Element currentElement = (Element)n;
      if (currentElement != currentElement.getOwnerDocument().getDocumentElement()) {
        namespaces = getNamespaces(currentElement.getParentNode());
      } else {
        namespaces = new Hashtable();
      }
      NamedNodeMap attrs = currentElement.getAttributes();
      for (int attrsCounter = 0; attrsCounter < attrs.getLength(); attrsCounter++) {
        Attr currentAttr = (Attr)attrs.item(attrsCounter);
        String currentAttrName = currentAttr.getName();
        if (currentAttrName.equals("xmlns") || currentAttrName.startsWith("xmlns:")) {
          namespaces.put(currentAttrName, currentAttr.getNodeValue());
        }
      }
    }
    return namespaces;
  }

  /**
   * Converts a Hashtable of namespace declarations into a String of
   * namespace prefix / namespace URI pairs separated by single spaces.
   * The default namespace declaration ("xmlns") is skipped.
   * @param v the Hashtable that maps namespace identifiers to namespace URIs, like "xmlns:dsig"->"http://www.w3.org/2000/09/xmldsig#")
   * @return the String of prefix/URI pairs, e.g. "dsig http://www.w3.org/2000/09/xmldsig# " (incl. the trailing space)
   */
  public static String makePrefixString(Hashtable v){
    StringWriter nsPrefixes = null;
    if (v instanceof Hashtable){
      Iterator i = v.keySet().iterator();
      nsPrefixes = new StringWriter();
      while (i.hasNext()){
        String space = (String)i.next();
        // The default namespace has no prefix to pair with, so it is left out.
        if (space.equals("xmlns")){
          //do nothing
        } else {
          //namespace + " " + identifier + " "
          nsPrefixes.write(space.substring(6));
          // Each pair ends in a space, and pairs follow Hashtable iteration order, not document
          // order.
          nsPrefixes.write(" "+(String)v.get(space)+" ");
        }
      }
    }
    return nsPrefixes.toString();
  }


  /**
   * Prefixes the given local name with the security layer prefix "sl".
   * @param localName the local name
   * @return the qualified name
   * @see #makeXPathName
   */
  public static String makeQName(String localName){
    return (("sl" != null) ? ("sl:" + localName) : localName);
  }


  /**
   * Prefixes the given local name with the "securitylayer" prefix used in XPath expressions.
   * @param localName the local name
   * @return the prefixed name
   * @see #makeQName(String)
   */

  public static String makeXPathName(String localName){
      // Uses the "securitylayer" prefix declared in namespacePrefixes_, so searchElement and
      // searchElements can resolve it.
      return ("securitylayer:" + localName);

  }

/**
   * Evaluates the given XPath expression on the given node, using the default
   * namespace declarations, and returns the first selected element.
   * @param localName the XPath expression to be evaluated
   * @param e the node on which the expression is evaluated
   * @return the first selected element, or null if
   * not present (or exception caught ...)
   * @see #searchElementNS(String, String, Node)
   * @see #searchElements(String, Node)
   * @see #makeXPathName
   */

  public static Element searchElement(String localName, Node e){
          // The default declarations bind dsig, etsi and securitylayer.
          return searchElementNS(localName,namespacePrefixes_,e);

  }

  /**
   * Evaluates the given XPath expression on the given node, using the given
   * namespace declarations, and returns the first selected element.
   * @param localName the XPath expression to be evaluated
   * @param namespace the namespace declarations as prefix / URI pairs separated by spaces
   * @param x the node on which the expression is evaluated
   * @return the first selected element, or null if not present.
   * @see #searchElement(String, Node)
   */
     public static Element searchElementNS(String localName, String namespace, Node x){
    Element result = null;
    if (x instanceof Node){
      // Evaluation errors are swallowed, so null means either no match or a failed evaluation.
      try{
        //set up a new XPathUtilsInterface
        XPathUtilsInterface xpath = XPathUtilsInterface.getInstance();
        xpath.setupContext(localName, null, namespace, null);
        result = xpath.selectElement(x);
      }catch (XPathUtilsException ex){
        //do nothing, because we have to return null in that case
      }
    }
    return result;
  }

  /**
   * Evaluates the given XPath expression on the given node, using the default
   * namespace declarations, and returns the selected nodes.
   * @param localName the XPath expression to be evaluated
   * @param e the node on which the expression is evaluated
   * @return the node collection found, or null if the node is null or the evaluation fails
   * @see #searchElementNS(String, String, Node)
   * @see #searchElement(String, Node)
   */
  public static NodeList searchElements(String localName, Node e){
    //initialize working variables
    NodeList result = null;
    if (e instanceof Node){
    // As in searchElementNS, a failed evaluation yields null, the same as a null node.
    try{
      //create a new XPathUtilsInterface
      XPathUtilsInterface xpath = XPathUtilsInterface.getInstance();
      xpath.setupContext(localName, null, namespacePrefixes_, null);
      result = xpath.selectNodeSet(e);
    }catch(XPathUtilsException ex){
      //do nothing because null is returned in that case
      }
    }
    return result;
  }

    /**
   * looks for the first child element with the given local name in the security layer namespace
   * @param parent the parent element in which to search
   * @param localName the local name to be searched for
   * @return the first matching child or null, if none present.
   */

  public static Element getChildElementSL(Element parent, String localName){
    return DOMUtils.getChildElementByTagNameNS(parent,"http://www.buergerkarte.at/namespaces/securitylayer/20020225#",localName,1);
  }
  
  /**
    * Creates a new Document whose only child element is an imported copy of the signature's element.
    * @param signature the signature to be imported
    * @return the new document, or null if signature is null
    */

  public static Document createSignatureDocument(XMLSignature signature){
    org.apache.xerces.dom.DocumentImpl result = null;
    if (signature instanceof XMLSignature){
        // Deep import copies the signature element into a new document, so the signature's own
        // document is not changed.
        result = new org.apache.xerces.dom.DocumentImpl();
        Node importedSignature =  result.importNode((signature).getElement(),true);
        result.appendChild(importedSignature);
    }
    return result;
  }
    
  /**
   * Extracts the data of the given content element, taken either from its
   * Base64Content or its XMLContent child.
   * @param contentElem the content element
   * @param encodeBase64 if true, the extracted data is returned Base64 encoded
   * @return the extracted data, or null if neither child is present
   */

  protected static String getContentValue(Element contentElem, boolean encodeBase64)
      throws IAIKException{
    String retVal = null;
    //...OK, let's see which of the two possible content elements (Base64Content or XMLContent) is present
    Element child = getChildElementSL(contentElem,ELEM_CONTENT_BASE64);
    if (child != null){
      if (encodeBase64){
        // In this mode the stored text is returned unchanged. Only the first child node's value is
        // read.
        retVal = child.getFirstChild().getNodeValue();
      } else {
        retVal = child.getFirstChild().getNodeValue();
        // we decode the Base64-encoded data
  	    try{
          byte data[] = Util.Base64Decode(Util.toASCIIBytes(retVal));
  	      retVal = Util.toASCIIString(data);
		    } catch (Base64Exception b64e){
  	      throw new IAIKException("Error in getContentValue!", b64e, null);
        }
      }
    }
    else {
      child = getChildElementSL(contentElem,ELEM_CONTENT_XML);
      if (child == null) {
          return null;
      }
      // here we serialize the subelements' contents
      // we pass off the subelements into a new DocumentFragment
      try {
          ByteArrayOutputStream xmlContent = new ByteArrayOutputStream();
          OutputFormat outputFormat = new OutputFormat();
          // No indenting, whitespace preserved, no XML declaration and UTF-8 output keep the
          // serialized bytes close to the content as written. The UTF-8 decode below matches this
          // encoding.
          outputFormat.setIndenting(false);
          outputFormat.setPreserveSpace(true);
          outputFormat.setOmitXMLDeclaration(true);
          outputFormat.setEncoding("UTF-8");
          XMLSerializer xmls = new XMLSerializer(xmlContent, outputFormat);
          // Moving the children empties the XMLContent element in the caller's DOM. A second call
          // on the same element no longer sees the original content.
          DocumentFragment docFrag = moveChildrenToDocumentFragment(child);
          xmls.serialize(docFrag);
          if(encodeBase64){
              retVal = Util.toASCIIString(Util.Base64Encode(xmlContent.toByteArray()));
          }
          else {
              retVal = xmlContent.toString("UTF-8");
          }
      }
      catch (Exception ex) {
          // Any failure while serializing or encoding is wrapped with the error code ":10".
          throw new XMLSignatureCreationException("Fehler beim Parsen eines XMLContent-Elements.",
                                 ex, ":10");
      }
    }
    return retVal;
  }

  /**
   * Uses the same precedence as getContentValue: Base64Content before XMLContent. With neither
   * child present, the content counts as a reference.
   */
  public static String getContentEncoding(Element contentElem){
      if(getChildElementSL(contentElem, ELEM_CONTENT_BASE64) != null){
          return "content-encoded-base64";
      }
      else if(getChildElementSL(contentElem, ELEM_CONTENT_XML) != null){
          return "text/xml";
      }
      else {
          return "content-is-reference";
      }
  }

  public static boolean serialize(Document doc, OutputStream outputStream, boolean addXMLHeader) {
      // Bad arguments return false instead of throwing. Write and serialization failures below
      // also end in false.
      if(!(doc instanceof Document) || !(outputStream instanceof OutputStream)){
          return false;
      }
      // collect all nodes of the document, including attributes
      NodeListImplementation allNodes = new NodeListImplementation(null);
      // Create a NodeIterator on the Document node showing all node types (-1)
      NodeIteratorImpl ni = new NodeIteratorImpl((DocumentImpl) doc, doc, -1, null, false);
      Node node;
      while ((node = ni.nextNode()) != null) {
          allNodes.addNode(node);
          // The node iterator never returns attribute nodes, so they are added here. Without them
          // the canonical serializer, working on this node set, would leave attributes out of the
          // output.
          if (node.hasAttributes()) {
              NamedNodeMap attr = node.getAttributes();
              for (int i = 0; i < attr.getLength(); i++) {
                  allNodes.addNode(attr.item(i));
              }
          }
      }
      CanonicalXMLSerializerInterface cxsi =  CanonicalXMLSerializerImpl.getCanonicalXMLSerializer(allNodes, false);
      try {
          // serialize the Document
          if (addXMLHeader) {
              outputStream.write("<?xml version='1.0' encoding='UTF-8'?>".getBytes());
          }
          InputStream is = cxsi.serialize();
          byte[] buf = new byte[2000];
          int read;
          // Copies until read returns 0 or -1. The header, if requested, is always written before
          // the canonical bytes.
          while((read = is.read(buf)) > 0){
              outputStream.write(buf, 0, read);
          }
          return true;
      } catch (Exception ex) {
          return false;
      }
  }
  /**
   * creates a NodeList wrapper for the given node
   *
   * @param node the single node to be wrapped
   * @return a new NodeList containing just the passed node
   */

  public static NodeList makeNodeList(final Node node) {
    return new SingleNodeNodeList(node);
  }

  /**
   * Creates a NodeList containing all descendants of node plus the namespace
   * nodes (if any exist). Note that this NodeList is <em>flat</em>, leaving out
   * the hierarchy among the descendants (but including the attribute and
   * namespace node information)
   *
   * @param node the node whose descendants serve as contents of the NodeList
   * @return NodeList the new NodeList
   * @throws TransformerException if something goes wrong
   */
  public static NodeList makeXPathNodeList(Node node)throws javax.xml.transform.TransformerException{
    if (node == null){
      throw new NullPointerException("Argument \"node\" must not be null.");
    }
    try{
      // create an XPathUtils instance
      XPathUtilsInterface xPathUtils = XPathUtilsInterface.getInstance();
      // setup the XPathUtils instance with the its XPath expression
      xPathUtils.setupContext("(.//. | .//@* | .//namespace::*)", null, null, null);
      // execute query with document as source
      return xPathUtils.selectNodeSet(node);
    }catch(XPathUtilsException xpe){
      throw new TransformerException(xpe.toString());
    }
  }

	/**
	 * Converts a distinguished name into the string form of an XML-DSig X509IssuerName (RFC 2253).
	 * @param name the name to convert
	 * @return the RFC 2253 string of the name
	 */
	public static String name2XMLSignatureDNameString(Name name)
			throws RFC2253NameParserException, CodingException {
		return name.getRFC2253String();
	}

	/**
	 * Converts a list of Strings into a single String containing the items separated by spaces.
	 * @param list the List of items to be written
	 * @return the String containing the items of the List or null if <code>list</code> is empty.
	 */
	public static String convertListToString(List list){
		StringBuffer buffer = new StringBuffer();
		// A null list and an empty list both give null. Items are joined with single spaces, so
		// ["a","b"] gives "a b".
		if(list != null && list.size() > 0){
			Iterator it = list.iterator();
			int i = 0;
			while(it.hasNext()){
				if(i > 0){
					buffer.append(" ");
				}
				buffer.append((String)it.next());
				i++;
			}
			return buffer.toString();
		}
		else
			return null;
	}
	  /**
       * formats a Date object as an XML-SCHEMA dateTime value<br>
       * the resulting String looks like &quot;yyyy-MM-dd'T'HH:mm:ss(+-HH:mm)&quot;
       *
       * @param dateTime
       * @return the String representation in the above described
       */
      public static String formatDate(Date dateTime){
      	StringBuffer dateTimeString = new StringBuffer();
      	// The calendar and the SimpleDateFormat both use the default time zone, so the time and
      	// the offset match.
      	Calendar calendar = Calendar.getInstance();
      	calendar.setTime(dateTime);

      	//....FIRST convert everything except the timezone to a String
      	SimpleDateFormat dtf = new SimpleDateFormat(DATETIME_FORMAT);
      	dateTimeString.append(dtf.format(calendar.getTime()));

      	//...now compute the timezone - difference to UTC
      	int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
      	if (offset < 0){
      		dateTimeString.append("-");
      		offset = -offset;
      	} else {
      		dateTimeString.append("+");
      	}

      	//number format for normal fraction
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);
        if (numberFormat instanceof DecimalFormat)
          ((DecimalFormat)numberFormat).setDecimalSeparatorAlwaysShown(false);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);
        // Exactly two digits, so 5 becomes "05".
        numberFormat.setMinimumIntegerDigits(2);
        numberFormat.setMaximumIntegerDigits(2);

        //compute and add hoursdifference
        dateTimeString.append(numberFormat.format(offset/(60*60*1000)));
        dateTimeString.append(":");
        //hours difference delivered, how many millis are left for minutes
        dateTimeString.append(numberFormat.format((offset%(60*60*1000))/(60*1000)));
      	return dateTimeString.toString();
      }

  ///////////////////////////////////////////////////////////////////////
  // CLASS: SingleNodeNodeList
  ///////////////////////////////////////////////////////////////////////
  /**
   * a nodelist that contains just a single node
   */
  protected static class SingleNodeNodeList implements org.w3c.dom.NodeList{
    ///////////////////////////////////////////////////////////////////////
    // members

    protected Node node_;

    ///////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////

    protected SingleNodeNodeList(Node node) {
      if (node == null){
        throw new NullPointerException("Argument \"node\" must not be null.");
      }
      this.node_ = node;
    }

    /**
     * Returns the length of this NodeList.
     * @return returns 1 by any configuration
     */
    public int getLength(){
      // Always 1. The constructor rejects null, so item(0) is never null.
      return 1;
    }
    /**
     * Returns the node with the given record number of this NodeList
     * @param index the index of the record to be returned
     * @return returns the desired node, if index = 0, otherwise null
     */
    public Node item (int index){
      return (index == 0) ?  this.node_ : null;
    }
  }


}// class Utility
