package iaik.server.modules.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents an XPath2Filter2 transformation.
 */
public interface XPath2Transformation extends Transformation {
  
  /**
   * URI identifying a XPATH2 transformation.
   */
  public static final String XPATH2 = "http://www.w3.org/2002/06/xmldsig-filter2";
  
  /**
   * Default namespace prefix for the XPath Filter 2.0 namespace.
   */
  public final static String DEFAULT_PREFIX = "xpf";
  
  /**
   * Set containing all URIs for algorithms in the "http://www.w3.org/2002/06/xmldsig-filter2" namespace.
   */
  static final Set ALL = new HashSet(Arrays.asList(new String[] {"http://www.w3.org/2002/06/xmldsig-filter2",}));
  
  /**
   * Return a list with XPathFilter instances defined in this XPath2Transformation.
   */
  List getXPathFilters();
  
  /**
   * XPathFilter represents a filter parameter of a XPath2Transformation.
   */
  public interface XPath2Filter {
    
    /**
     * Identifies the "subtract" filter type.
     */
    static final String SUBTRACTION = "subtract";
    
    /**
     * Identifies the "union" filter type.
     */
    static final String UNION = "union";
    
    /**
     * Identifies the "intersect" filter type.
     */
    static final String INTERSECTION = "intersect";
    
    /**
     * Set containing all possible filter types for XPATH2.
     */
    static final Set ALL = new HashSet(Arrays.asList(new String[] {INTERSECTION, SUBTRACTION, UNION}));
    
    /**
     * Returns the filter type parameter as a String. 
     * @return the filter type parameter as a String. one of the Strings "subtract", "union" or "intersect".
     */
    public String getFilterType();
    
    /**
     * Returns the parameter {@link XPathFilter2ParameterSpec#getExpression xpathExpression} of this filter.  
     * @return This {@link XPathFilter2ParameterSpec#getExpression xpathExpression} parameter.
     */
    public String getXPathExpression();
    
    /**
     * Returns the parameter {@link XPathFilter2ParameterSpec#getNamespaceMap getNamespaceDeclarations} of this 
     * filter.
     * @return a Map with namespace definitions needed for this filter. Keys are namespaces 
     *         (implementation dependent domain objects), values are URIs.
     */
    public Map getNamespaceDeclarations();    
  }

}
