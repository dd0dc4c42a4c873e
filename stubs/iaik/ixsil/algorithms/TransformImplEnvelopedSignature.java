// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/2000/09/xmldsig#enveloped-signature".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

public class TransformImplEnvelopedSignature extends Transform {
  public TransformImplEnvelopedSignature() {
    super("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
  }
}
