// Stand-in for the XML security library's signature class (outside code): a signature of the
// JDK's XML-DSig (java.xml.crypto) seen through wrappers (SignedInfoImpl, ReferenceImpl,
// XMLObjectImpl, ManifestImpl). A new signature is built as the JDK's own when it is signed; the
// JDK then writes it into the DOM and computes the digests not set beforehand.
package iaik.xml.crypto.dsig;

import java.util.List;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Node;

public class XMLSignatureImpl implements XMLSignature {
  private final XMLSignatureFactory jdk_;
  private final SignedInfoImpl signedInfo_;
  private final KeyInfo keyInfo_;
  private final List<XMLObject> objects_;
  private final String id_;
  private final String signatureValueId_;
  private XMLSignature signature_;

  XMLSignatureImpl(XMLSignatureFactory jdk, SignedInfoImpl signedInfo, KeyInfo keyInfo, List<XMLObject> objects,
      String id, String signatureValueId, XMLSignature signature) {
    jdk_ = jdk;
    signedInfo_ = signedInfo;
    keyInfo_ = keyInfo;
    objects_ = objects;
    id_ = id;
    signatureValueId_ = signatureValueId;
    signature_ = signature;
  }

  /**
   * Nothing is written here: the JDK's XML-DSig writes the signature into the DOM of the context
   * when it is signed (see sign), computing then the digests of the references.
   */
  public void marshal(DOMSignContext context, Node parent, Node nextSibling) throws MarshalException {
  }

  /** The Signature element once written (the grandparent of its first Reference), or null. */
  public Node getNode() {
    Node reference = signedInfo_.getReferences().isEmpty() ? null
        : ((ReferenceImpl) signedInfo_.getReferences().get(0)).getNode();
    return (reference == null) ? null : reference.getParentNode().getParentNode();
  }

  public void sign(XMLSignContext context) throws MarshalException, XMLSignatureException {
    if (signature_ == null) {
      List<XMLObject> objects = new java.util.ArrayList<>();
      for (XMLObject object : objects_) {
        objects.add(object instanceof XMLObjectImpl ? ((XMLObjectImpl) object).toJdk(jdk_) : object);
      }
      signature_ = jdk_.newXMLSignature(signedInfo_.toJdk(jdk_), keyInfo_, objects, id_, signatureValueId_);
    }
    signature_.sign(context);
  }

  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    return signature_.validate(context);
  }

  public KeyInfo getKeyInfo() {
    return keyInfo_;
  }

  public SignedInfo getSignedInfo() {
    return signedInfo_;
  }

  public List getObjects() {
    return objects_;
  }

  public String getId() {
    return id_;
  }

  public SignatureValue getSignatureValue() {
    return signature_ == null ? null : signature_.getSignatureValue();
  }

  public KeySelectorResult getKeySelectorResult() {
    return signature_ == null ? null : signature_.getKeySelectorResult();
  }

  public boolean isFeatureSupported(String feature) {
    return false;
  }
}
