// Stand-in for the XML security library's canonicalizer (outside code): Canonical XML of a node
// set, handed on to the JDK's XML-DSig canonicalization (java.xml.crypto TransformService).
package iaik.xml.filter.impl.dsig;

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
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;

public class Canonicalizer {
  private final List<Object> nodes_ = new ArrayList<>();
  private final boolean withComments_;
  private final boolean exclusive_;
  private final List<String> inclusivePrefixes_;

  /**
   * @param nodes the node set
   * @param withComments whether comments are kept
   * @param exclusive whether Exclusive Canonical XML is used
   * @param inclusivePrefixes for exclusive canonicalization the prefixes treated inclusively, or null
   */
  public Canonicalizer(Iterator<?> nodes, boolean withComments, boolean exclusive, List<String> inclusivePrefixes) {
    nodes.forEachRemaining(nodes_::add);
    withComments_ = withComments;
    exclusive_ = exclusive;
    inclusivePrefixes_ = inclusivePrefixes;
  }

  /** The canonical octets. */
  InputStream canonicalize() throws IOException {
    try {
      String algorithm = exclusive_
          ? (withComments_ ? CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS : CanonicalizationMethod.EXCLUSIVE)
          : (withComments_ ? CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS : CanonicalizationMethod.INCLUSIVE);
      TransformService c14n = TransformService.getInstance(algorithm, "DOM");
      c14n.init(exclusive_ && inclusivePrefixes_ != null ? new ExcC14NParameterSpec(inclusivePrefixes_)
          : (C14NMethodParameterSpec) null);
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
