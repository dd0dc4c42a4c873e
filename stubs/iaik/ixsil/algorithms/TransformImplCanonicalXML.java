// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/TR/2001/REC-xml-c14n-20010315".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

public class TransformImplCanonicalXML extends Transform {
  public TransformImplCanonicalXML() {
    super("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
  }
}
