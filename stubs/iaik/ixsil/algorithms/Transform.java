// Stand-in for the older XML signature library (IXSIL, outside code): a transform of a signature
// reference, named by its algorithm URI. The stand-in only holds the URI and the parameters set;
// the JDK's XML-DSig (java.xml.crypto) does the transforming where the own code signs.
package iaik.ixsil.algorithms;

import java.util.ArrayList;
import java.util.List;

public abstract class Transform {
  protected final String algorithmURI_;
  protected final List<Object> parameters_ = new ArrayList<>();

  protected Transform(String algorithmURI) {
    algorithmURI_ = algorithmURI;
  }
}
