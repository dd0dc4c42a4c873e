// Stand-in for the XML security library's reference class (outside code): wraps a reference of
// the JDK's XML-DSig (java.xml.crypto) and hands every question on to it. The JDK dereferences,
// transforms and digests all references when the signature is signed; a digest value set here
// beforehand is given to the JDK as the reference's precomputed digest (see XMLSignatureImpl).
package iaik.xml.crypto.dsig;

import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class ReferenceImpl implements Reference {
  private Reference reference_;
  private byte[] preCalculatedDigestValue_;

  /** The Canonical XML algorithms (1.0, 1.1, exclusive; with and without comments). */
  private static final List<String> C14N = List.of(CanonicalizationMethod.INCLUSIVE,
      CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS, CanonicalizationMethod.EXCLUSIVE,
      CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS, "http://www.w3.org/2006/12/xml-c14n11",
      "http://www.w3.org/2006/12/xml-c14n11#WithComments");

  ReferenceImpl(Reference reference) {
    reference_ = reference;
  }

  /** The JDK's reference, with the precomputed digest value if one was set. */
  Reference toJdk(XMLSignatureFactory jdk) {
    if (preCalculatedDigestValue_ != null) {
      reference_ = jdk.newReference(getURI(), getDigestMethod(), getTransforms(), getType(), getId(),
          preCalculatedDigestValue_);
      preCalculatedDigestValue_ = null;
    }
    return reference_;
  }

  /** Nothing to do before signing: the JDK digests the reference when the signature is signed. */
  public void generateReference(DOMSignContext context) throws XMLSignatureException {
  }

  /** Takes the digest value as computed elsewhere. */
  public void setPreCalculatedDigestValue(DOMSignContext context, byte[] digestValue) {
    preCalculatedDigestValue_ = digestValue.clone();
  }

  /** The Reference element once marshalled (the owner of its URI attribute), or null. */
  public Node getNode() {
    Node here = (reference_ instanceof DOMURIReference) ? ((DOMURIReference) reference_).getHere() : null;
    return (here instanceof Attr) ? ((Attr) here).getOwnerElement() : null;
  }

  public List getTransforms() {
    return reference_.getTransforms();
  }

  public DigestMethod getDigestMethod() {
    return reference_.getDigestMethod();
  }

  public String getId() {
    return reference_.getId();
  }

  public byte[] getDigestValue() {
    return reference_.getDigestValue();
  }

  public byte[] getCalculatedDigestValue() {
    return reference_.getCalculatedDigestValue();
  }

  /**
   * Validates the JDK's reference. A reference whose type is in the set of the context property
   * DOMCryptoContext.CACHE_CANON_INPUT_DATA keeps its dereferenced data and digest input (the
   * JDK's cacheReference property is set for it).
   */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    Object types = context.getProperty(iaik.xml.crypto.dom.DOMCryptoContext.CACHE_CANON_INPUT_DATA);
    if (types instanceof java.util.Set && ((java.util.Set) types).contains(getType())) {
      Object cache = context.setProperty(iaik.xml.crypto.dom.DOMCryptoContext.CACHE_REFERENCE, Boolean.TRUE);
      try {
        return reference_.validate(context);
      } finally {
        context.setProperty(iaik.xml.crypto.dom.DOMCryptoContext.CACHE_REFERENCE, cache);
      }
    }
    return reference_.validate(context);
  }

  /**
   * The node set the reference's canonicalization takes as input, where the JDK's XML-DSig can
   * show it: the dereferenced node set kept at validation when canonicalization comes first (no
   * transforms, or a Canonical XML transform first). Null otherwise: the JDK's node-set transforms
   * (enveloped signature, XPath filters) hand on node sets that cannot be read from outside.
   */
  public Data getCanonInputData() {
    Data data = reference_.getDereferencedData();
    List transforms = getTransforms();
    boolean first = transforms.isEmpty() || C14N.contains(((Transform) transforms.get(0)).getAlgorithm());
    return first && data instanceof NodeSetData ? data : null;
  }

  public Data getDereferencedData() {
    return reference_.getDereferencedData();
  }

  public InputStream getDigestInputStream() {
    return reference_.getDigestInputStream();
  }

  public String getURI() {
    return reference_.getURI();
  }

  public String getType() {
    return reference_.getType();
  }

  public boolean isFeatureSupported(String feature) {
    return reference_.isFeatureSupported(feature);
  }
}
