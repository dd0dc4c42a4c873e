// Stand-in for the XML security library's signature class (outside code): the members own code
// calls where a signature is of this class. The stand-in's factory hands out the JDK's XML-DSig
// objects (java.xml.crypto), which are not of this class, and compute all reference digests
// themselves in sign().
package iaik.xml.crypto.dsig;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Node;

public abstract class XMLSignatureImpl implements XMLSignature {
  /** Writes the signature into the DOM of the context before the next sibling. */
  public abstract void marshal(DOMSignContext context, Node parent, Node nextSibling) throws MarshalException;

  /** The signature element once marshalled. */
  public abstract Node getNode();
}
