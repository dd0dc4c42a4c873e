// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/TR/1999/REC-xslt-19991116".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import javax.xml.transform.URIResolver;

import org.w3c.dom.Element;

public class TransformImplXSLT extends Transform {
  public TransformImplXSLT() {
    super("http://www.w3.org/TR/1999/REC-xslt-19991116");
  }

  public void setStyleSheet(Element styleSheet, String baseURI) throws AlgorithmException {
    if (styleSheet == null) {
      throw new AlgorithmException("No style sheet given.");
    }
    parameters_.add(styleSheet);
  }

  public void setURIResolver(URIResolver uriResolver) {
    parameters_.add(uriResolver);
  }
}
