package iaik.server.modules.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Represents a XSLT transformation.
 */
public interface XSLTTransformation extends Transformation {
  
  /**
   * URI identifying an XSLT transformation.
   */
  public static final String XSLT = "http://www.w3.org/TR/1999/REC-xslt-19991116";
  
  /**
   * Set containing all URIs for algorithms in the "http://www.w3.org/TR/1999/REC-xslt-19991116" namespace.
   */
  static final Set ALL = new HashSet(Arrays.asList(new String[] {"http://www.w3.org/TR/1999/REC-xslt-19991116",}));


  /**
   * Returns the <code>Element</code> containing the stylesheet for the XSLT transformation described by this 
   * XSLTTransformation.
   * @return the <code>Element</code> containing the stylesheet for the XSLT transformation described by this 
   *         XSLTTransformation.
   */
  public Element getStylesheetElement();

  
}
