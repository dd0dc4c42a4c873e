// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

public class TransformImplCanonicalXMLWithComments extends Transform {
  public TransformImplCanonicalXMLWithComments() {
    super("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
  }
}
