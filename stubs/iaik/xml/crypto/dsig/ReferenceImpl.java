// Stand-in for the XML security library's reference class (outside code): the members own code
// calls where a reference is of this class. The stand-in's factory hands out the JDK's XML-DSig
// references (java.xml.crypto), which are not of this class (see XMLSignatureImpl).
package iaik.xml.crypto.dsig;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMSignContext;

public abstract class ReferenceImpl implements Reference {
  /** Dereferences, transforms and digests the reference. */
  public abstract void generateReference(DOMSignContext context) throws XMLSignatureException;

  /** Takes the digest value as computed elsewhere. */
  public abstract void setPreCalculatedDigestValue(DOMSignContext context, byte[] digestValue);
}
