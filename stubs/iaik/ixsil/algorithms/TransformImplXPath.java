// Stand-in for the older XML signature library (IXSIL, outside code): the transform "http://www.w3.org/TR/1999/REC-xpath-19991116".
// Holds its parameters only (see Transform).
package iaik.ixsil.algorithms;

public class TransformImplXPath extends Transform {
  public TransformImplXPath() {
    super("http://www.w3.org/TR/1999/REC-xpath-19991116");
  }

  public void addNSDeclaration(String prefix, iaik.ixsil.util.URI namespace) {
    parameters_.add(prefix + "=" + namespace);
  }

  public void setXPath(String xpath) {
    parameters_.add(xpath);
  }
}
