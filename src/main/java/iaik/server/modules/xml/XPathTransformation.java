package iaik.server.modules.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents a XPath transformation.
 */
public interface XPathTransformation extends Transformation {
  
  /**
   * URI identifying a XPATH transformation.
   */
  public static final String XPATH = "http://www.w3.org/TR/1999/REC-xpath-19991116";
  
  /**
   * Set containing all URIs for algorithms in the "http://www.w3.org/TR/1999/REC-xpath-19991116" namespace.
   */
  static final Set ALL = new HashSet(Arrays.asList(new String[] {"http://www.w3.org/TR/1999/REC-xpath-19991116",}));

  /**
   * Returns the {@link XPathFilterParameterSpec#getXPath() xpathExpression} parameter specifying this XPathTransformation.  
   * For details see {@link XPathFilterParameterSpec#getXPath()}..
   * @return This {@link XPathFilterParameterSpec#getXPath() xpathExpression} parameter.
   */
  public String getXPathExpression();
  
  /**
   * Returns a Namespaces map with all namespaces in scope for this XPath transformation.
   * @return a Namespaces map with all namespaces in scope for this XPath transformation.
   */
  public Map getNamespaceDeclarations();
}
