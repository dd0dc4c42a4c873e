// Stand-in for the maker's CMS library (outside code): the outer ContentInfo of a CMS stream.
// BouncyCastle's SignedData generator writes the whole ContentInfo itself, so this stream passes
// the bytes through; closing it closes the target only with pass-through close, and otherwise
// flushes it so nothing stays buffered.
package iaik.cms;

import iaik.asn1.ObjectID;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ContentInfoOutputStream extends FilterOutputStream {
  private boolean passThroughClose_ = true;

  public ContentInfoOutputStream(ObjectID contentType, OutputStream out) {
    super(out);
  }

  public void setPassThroughClose(boolean passThroughClose) {
    passThroughClose_ = passThroughClose;
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }

  public void close() throws IOException {
    if (passThroughClose_) {
      out.close();
    } else {
      out.flush();
    }
  }
}
