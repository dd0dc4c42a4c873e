// Stand-in for the older XML signature library (IXSIL, outside code): serializes a node set into
// Canonical XML (with or without comments), handed on to the Canonicalizer stand-in of
// iaik.xml.filter.impl.dsig, which hands on to the JDK's XML-DSig canonicalization.
package iaik.ixsil.util;

import iaik.xml.crypto.utils.Nodes;
import iaik.xml.filter.impl.dsig.CanonInputStream;
import iaik.xml.filter.impl.dsig.Canonicalizer;

import java.io.InputStream;

import org.w3c.dom.NodeList;

public class CanonicalXMLSerializerImpl implements CanonicalXMLSerializerInterface {
  private final Canonicalizer canonicalizer_;

  private CanonicalXMLSerializerImpl(NodeList nodes, boolean withComments) {
    canonicalizer_ = new Canonicalizer(Nodes.iterator(nodes), withComments, false, null);
  }

  public static CanonicalXMLSerializerInterface getCanonicalXMLSerializer(NodeList nodes, boolean withComments) {
    return new CanonicalXMLSerializerImpl(nodes, withComments);
  }

  /** The canonical octets, computed when first read. */
  public InputStream serialize() {
    return new CanonInputStream(canonicalizer_);
  }
}
