// Stand-in for the older XML signature library (IXSIL, outside code): serializes a node set into
// Canonical XML, handed on to the JDK's XML-DSig canonicalization (java.xml.crypto
// TransformService for Canonical XML, with or without comments).
package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CanonicalXMLSerializerImpl implements CanonicalXMLSerializerInterface {
  private final List<Node> nodes_ = new ArrayList<>();
  private final boolean withComments_;

  private CanonicalXMLSerializerImpl(NodeList nodes, boolean withComments) {
    for (int i = 0; i < nodes.getLength(); i++) {
      nodes_.add(nodes.item(i));
    }
    withComments_ = withComments;
  }

  public static CanonicalXMLSerializerInterface getCanonicalXMLSerializer(NodeList nodes, boolean withComments) {
    return new CanonicalXMLSerializerImpl(nodes, withComments);
  }

  public InputStream serialize() throws IOException {
    try {
      TransformService c14n = TransformService.getInstance(withComments_
          ? CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS : CanonicalizationMethod.INCLUSIVE, "DOM");
      c14n.init((C14NMethodParameterSpec) null);
      NodeSetData data = new NodeSetData() {
        public Iterator iterator() {
          return nodes_.iterator();
        }
      };
      return ((OctetStreamData) c14n.transform(data, null)).getOctetStream();
    } catch (Exception e) {
      throw new IOException("Canonicalization failed: " + e.getMessage(), e);
    }
  }
}
