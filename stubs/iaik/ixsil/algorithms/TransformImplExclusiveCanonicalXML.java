// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/2001/10/xml-exc-c14n#".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

public class TransformImplExclusiveCanonicalXML extends Transform {
  public TransformImplExclusiveCanonicalXML() {
    super("http://www.w3.org/2001/10/xml-exc-c14n#");
  }

  public void setInclusiveNamespacePrefixes(String prefixes) {
    parameters_.add(prefixes);
  }
}
