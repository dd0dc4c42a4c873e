// Stand-in for the XML security library's manifest class (outside code): wraps a manifest of the
// JDK's XML-DSig (java.xml.crypto); its references are ReferenceImpl wrappers.
package iaik.xml.crypto.dsig;

import java.util.List;

import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Node;

public class ManifestImpl implements Manifest {
  private final String id_;
  private final List<ReferenceImpl> references_;

  ManifestImpl(String id, List<ReferenceImpl> references) {
    id_ = id;
    references_ = references;
  }

  Manifest toJdk(XMLSignatureFactory jdk) {
    return jdk.newManifest(XSecSignatureFactory.toJdk(jdk, references_), id_);
  }

  /** The Manifest element once marshalled (the parent of its first Reference element), or null. */
  public Node getNode() {
    Node reference = references_.isEmpty() ? null : references_.get(0).getNode();
    return (reference == null) ? null : reference.getParentNode();
  }

  public String getId() {
    return id_;
  }

  public List getReferences() {
    return references_;
  }

  public boolean isFeatureSupported(String feature) {
    return false;
  }
}
