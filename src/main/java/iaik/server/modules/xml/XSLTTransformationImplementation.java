/*
 * Stores the stylesheet element of an XSLT transform next to the algorithm URI kept by the
 * superclass. Equality and hashing combine both values.
 */
package iaik.server.modules.xml;

import org.w3c.dom.Element;

public class XSLTTransformationImplementation extends TransformationImplementation implements XSLTTransformation {
  
  protected Element stylesheetElement_;

  /**
   * Create an immutable XSLTTransformationImplementation object.
   */
  public XSLTTransformationImplementation(String algorithmURI, Element stylesheetElement) {
    super(algorithmURI);
    // Rejecting null here lets equals and hashCode dereference the stylesheet element without a
    // check.
    if (stylesheetElement == null) {
      throw new NullPointerException("Argument \"stylesheetElement\" must not be null.");
    }
    stylesheetElement_ = stylesheetElement;
  }
  

  /* (non-Javadoc)
   * @see iaik.server.modules.xml.XSLTTransformation#getStylesheetElement()
   */
  public Element getStylesheetElement() {
    return stylesheetElement_;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object object) {
    boolean equal = false;
    if (object instanceof XSLTTransformation) {
      XSLTTransformation otherXSLTTransformation = (XSLTTransformation)object;
      // Two transforms are equal when they are the same object, or when super.equals holds and the
      // stylesheet elements are equal by Element.equals, so the outcome depends on the DOM
      // implementation's equals.
      equal = (this == otherXSLTTransformation) ||
      (super.equals(otherXSLTTransformation) && 
          stylesheetElement_.equals(otherXSLTTransformation.getStylesheetElement()));
    }
    return equal;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // XOR of the superclass hash and the stylesheet hash, matching the two parts compared in
    // equals.
    return super.hashCode()^stylesheetElement_.hashCode();
  }
  
}
