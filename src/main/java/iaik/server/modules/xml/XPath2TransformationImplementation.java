package iaik.server.modules.xml;

import iaik.server.modules.xmlverify.TransformationParsingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the ordered filters of one XPath Filter 2.0 transform; equality and hashing depend on the
 * filter list, so its order matters.
 */
public class XPath2TransformationImplementation extends TransformationImplementation implements XPath2Transformation {
  
  /**
   * The XPATH filters defined in this XPATH2 transformation.
   */
  protected List xPathFilters_;
  
  /**
   * One filter step; only the type and expression are checked, and the namespace map may be null.
   */
  protected class XPath2FilterImplementation implements XPath2Filter {
    
    /**
     * The filter type parameter for this XPATH2 filter. 
     * One of the Strings "subtract", "union" or "intersect".
     */
    protected String filterType_;
    
    /**
     * The {@link XPathFilter2ParameterSpec#getExpression xpathExpression} parameter for this XPATH2 filter.
     */
    protected String xPathExpression_;
    
    /**
     * A Map with namespace definitions needed for this filter. Keys are namespaces (implementation dependent
     * domain objects), values are URIs.
     */
    protected Map namespaceDeclarations_;
    
    /**
     * Create a new (non-immutable) XPathFilterImplementation object.
     * 
     * @param filterType the filter type parameter for this XPATH2 filter. One of the Strings "subtract",
     *                   "union" or "intersect".
     * @param xPathExpression the {@link XPathFilter2ParameterSpec#getExpression xpathExpression} parameter for 
     *                        this XPATH2 filter.
     * @param namespaceDeclarations A Map with namespace definitions needed for this filter. Keys are namespaces 
     *                              (implementation dependent domain objects), values are URIs.
     */
    protected XPath2FilterImplementation(String filterType, String xPathExpression, Map namespaceDeclarations) {
      if (filterType == null) {
        throw new NullPointerException("Argument \"filterType\" must not be null.");
      }
      // ALL here resolves to XPath2Filter.ALL, the filter types, not the algorithm URI set of the
      // enclosing interface.
      if (ALL.contains(filterType) == false) {
        throw new IllegalArgumentException("Unknown \"filterType\": "+filterType);        
      }
      if (xPathExpression == null) {
        throw new NullPointerException("Argument \"xPathExpression\" must not be null.");
      }
      filterType_ = filterType;
      xPathExpression_ = xPathExpression;
      namespaceDeclarations_ = namespaceDeclarations;
    }
    
    /* (non-Javadoc)
     * @see iaik.server.modules.xml.XPath2Transformation.XPath2Filter#getFilterType()
     */
    public String getFilterType() {
      return filterType_;
    }
    
    /* (non-Javadoc)
     * @see iaik.server.modules.xml.XPath2Transformation.XPath2Filter#getXPathExpression()
     */
    public String getXPathExpression() {
      return xPathExpression_;
    }
    
    /* (non-Javadoc)
     * @see iaik.server.modules.xml.XPath2Transformation.XPath2Filter#getNamespaceDeclarations()
     */
    public Map getNamespaceDeclarations() {
      return namespaceDeclarations_;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (!(object instanceof XPath2Filter)) {
        return false;
      }
      XPath2Filter other = (XPath2Filter)object;
      return filterType_.equals(other.getFilterType())
        && xPathExpression_.equals(other.getXPathExpression())
        && (namespaceDeclarations_ == null
            ? other.getNamespaceDeclarations() == null
            : namespaceDeclarations_.equals(other.getNamespaceDeclarations()));
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
      return filterType_.hashCode() ^ xPathExpression_.hashCode()
        ^ (namespaceDeclarations_ == null ? 0 : namespaceDeclarations_.hashCode());
    }

  }

  public XPath2TransformationImplementation(String filterType, String xPathExpression, Map namespaceDeclarations) {
    super(XPath2Transformation.XPATH2);
    
    if (XPath2Filter.ALL.contains(filterType) == false) {
      throw new IllegalArgumentException("Filter \""+filterType+"\" is not supported.");
    }
    
    XPath2FilterImplementation xpath2FilterImplementation = 
      new XPath2FilterImplementation(filterType, xPathExpression, namespaceDeclarations);
    // nCopies yields an immutable one-element list, so adding filters to this instance later
    // throws UnsupportedOperationException.
    this.xPathFilters_ = Collections.nCopies(1, xpath2FilterImplementation);
  }
  
  /**
   * Builds one filter per element in list order; an empty list leaves an empty, mutable filter
   * list.
   */
  public XPath2TransformationImplementation(String algorithmURI, NodeList xpath2Elements) {
    super(algorithmURI);
    if (xpath2Elements == null) throw new NullPointerException("Argument \"xpath2Elements\" must not be null.");    
    
    XPath2FilterImplementation xPathFilter;
    Element xPathElement;
    int xPathElementCount = xpath2Elements.getLength();
    xPathFilters_ = new LinkedList();
    if (xPathElementCount > 0) {    
      
      Element parentElement;
      HashMap namespaceDeclarations;
      // we assume, that there is only one Transform-parent (parent of the XPath elements), so
      // asking for the namespace declarations here is sufficient.
      Element firstXPathElement = (Element)xpath2Elements.item(0);
      // Declarations in scope are computed once for the first element's ancestors and reused for
      // siblings under the same parent.
      Node parentNode = firstXPathElement.getParentNode();
      if (parentNode instanceof Element) {
        parentElement = (Element)parentNode;
        namespaceDeclarations = 
          XPathTransformationImplementation.getNamespaceDeclarationsInScope(parentElement);
      }
      else {
        parentElement = null;
        namespaceDeclarations = null;
      }
      
      Map namespaceDeclarationsInScope;
      String filterType;
      String xPathExpression;
      Map namespaceDeclarationsHere;
      Node thisParentNode; 

      for (int i=0; i<xPathElementCount; i++) {
        xPathElement = (Element)xpath2Elements.item(i);
        filterType = xPathElement.getAttribute("Filter"); 
        // the XPath expression is the first child of the XPath element.
        xPathExpression = xPathElement.getFirstChild().getNodeValue();
        // get namespace declarations in force here.
        namespaceDeclarationsHere = XPathTransformationImplementation.getNamespaceDeclarations(xPathElement);
        thisParentNode = xPathElement.getParentNode(); 
        // A sibling with no own declarations shares the inherited map object itself, so changing
        // one filter's map changes the others.
        if (namespaceDeclarationsHere.size() <= 0 && parentElement != null && thisParentNode == parentElement) {
          // use inherited namespace declarations:
          namespaceDeclarationsInScope = namespaceDeclarations;
        }
        else {        
          if (parentElement != null && namespaceDeclarations.size() > 0) {
            // Cloned so that local declarations merged in do not leak into the shared inherited
            // map.
            namespaceDeclarationsInScope = (HashMap)namespaceDeclarations.clone();
            // add namespace declarations to what has been inherited:
            namespaceDeclarationsInScope.putAll(namespaceDeclarationsHere);
          }
          else {
            // use only declarations which are in force here.
            namespaceDeclarationsInScope = namespaceDeclarationsHere;
          }
        }
        // An absent Filter attribute gives an empty string, which the filter constructor rejects
        // with IllegalArgumentException.
        xPathFilter = new XPath2FilterImplementation(filterType, xPathExpression, namespaceDeclarationsInScope);
        xPathFilters_.add(xPathFilter);
      }
    }
  }
  
  public XPath2TransformationImplementation(String algorithmURI, XPathFilter2ParameterSpec paramSpec) throws TransformationParsingException {
    super(algorithmURI);
    
    if (paramSpec == null) {
      throw new java.lang.NullPointerException("Error creating XPATH2 transform: No parameters included.");
    }
    
    List xpathTypes = (List)paramSpec.getXPathList();
    List xPath2Filters = new ArrayList(xpathTypes.size());
    Iterator filterIt = xpathTypes.iterator();
    XPathType xpathType;
    while (filterIt.hasNext()) {
      xpathType = (XPathType)filterIt.next();
      String xpath2Filter = null;
      XPathType.Filter filter = xpathType.getFilter();
      // Maps the JSR 105 filter constants onto this module's string names; any other value raises
      // TransformationParsingException.
      if (filter.equals(XPathType.Filter.INTERSECT)) {
        xpath2Filter =  XPath2Filter.INTERSECTION;
      }
      else if (filter.equals(XPathType.Filter.SUBTRACT)) {
        xpath2Filter =  XPath2Filter.SUBTRACTION;
      } 
      else if (filter.equals(XPathType.Filter.UNION)) {
        xpath2Filter =  XPath2Filter.UNION;
      } 
      else {
        throw new TransformationParsingException(
          "Not a valid XPath2 filter type: " + filter, 
          null, 
          XPath2TransformationImplementation.class.getName() + ":2"
        );
      }
      
      xpathType.getNamespaceMap();
      XPath2FilterImplementation xPath2Filter =
        new XPath2FilterImplementation(xpath2Filter, xpathType.getExpression(), xpathType.getNamespaceMap());
      xPath2Filters.add(xPath2Filter);
    }
    
    // The list keeps the order of the parameter spec's XPath list.
    this.xPathFilters_ = xPath2Filters;
  }
  
  /* (non-Javadoc)
   * @see iaik.server.modules.xml.XPath2Transformation#getXPathFilters()
   */
  public List getXPathFilters() {
    return xPathFilters_;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object object) {
    boolean equal = false;
    if (object instanceof XPath2Transformation) {
      XPath2Transformation otherXPath2Transformation = (XPath2Transformation)object;
      equal = (this == otherXPath2Transformation) ||
      (super.equals(otherXPath2Transformation) && 
          xPathFilters_.equals(otherXPath2Transformation.getXPathFilters()));
    }
    return equal;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Consistent with equals, which compares the algorithm via super and the filter lists element
    // by element.
    return super.hashCode()^xPathFilters_.hashCode();
  }
  
}
