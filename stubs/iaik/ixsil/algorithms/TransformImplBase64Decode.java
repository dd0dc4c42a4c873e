// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/2000/09/xmldsig#base64".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

public class TransformImplBase64Decode extends Transform {
  public TransformImplBase64Decode() {
    super("http://www.w3.org/2000/09/xmldsig#base64");
  }
}
