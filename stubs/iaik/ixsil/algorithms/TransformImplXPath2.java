// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/2002/06/xmldsig-filter2".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

import java.util.Arrays;
import java.util.Map;

public class TransformImplXPath2 extends Transform {
  public TransformImplXPath2() {
    super("http://www.w3.org/2002/06/xmldsig-filter2");
  }

  public void addXPathFilter(String xpath, int filterType, Map namespaces) {
    parameters_.add(Arrays.asList(xpath, filterType, namespaces));
  }
}
