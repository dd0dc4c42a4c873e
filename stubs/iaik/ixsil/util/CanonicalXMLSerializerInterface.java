// Stand-in for the older XML signature library (IXSIL, outside code): a serializer of a node set
// into Canonical XML. An interface; CanonicalXMLSerializerImpl implements it.
package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;

public interface CanonicalXMLSerializerInterface {
  InputStream serialize() throws IOException;
}
