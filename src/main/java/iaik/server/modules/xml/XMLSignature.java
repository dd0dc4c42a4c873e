package iaik.server.modules.xml;

import org.w3c.dom.Element;

/**
 * Provides access to additional methods for XMLSignature (like access to underlying XML document tree).
 */
public interface XMLSignature {
  

  /**
   * Gives access to the DOM element underlying the signature.
   */
  Element getElement(); 

}
