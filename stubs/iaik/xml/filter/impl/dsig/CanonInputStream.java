// Stand-in for the XML security library's canonical stream (outside code): the octets the
// Canonicalizer produces (the JDK's canonicalization), computed when first read.
package iaik.xml.filter.impl.dsig;

import java.io.IOException;
import java.io.InputStream;

public class CanonInputStream extends InputStream {
  private final Canonicalizer canonicalizer_;
  private InputStream octets_;

  public CanonInputStream(Canonicalizer canonicalizer) {
    canonicalizer_ = canonicalizer;
  }

  private InputStream octets() throws IOException {
    if (octets_ == null) {
      octets_ = canonicalizer_.canonicalize();
    }
    return octets_;
  }

  public int read() throws IOException {
    return octets().read();
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return octets().read(b, off, len);
  }
}
