// Stand-in for the maker's utility library (outside code): Base64 with line breaks (MIME form),
// handed on to java.util.Base64. Base64Utils only flushes, so flush writes the final group.
package iaik.utils;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

public class Base64OutputStream extends FilterOutputStream {
  private final ByteArrayOutputStream buffer_ = new ByteArrayOutputStream();

  public Base64OutputStream(OutputStream out) {
    super(out);
  }

  public void write(int b) {
    buffer_.write(b);
  }

  public void write(byte[] b, int off, int len) {
    buffer_.write(b, off, len);
  }

  public void flush() throws IOException {
    if (buffer_.size() > 0) {
      out.write(Base64.getMimeEncoder().encode(buffer_.toByteArray()));
      buffer_.reset();
    }
    out.flush();
  }

  public void close() throws IOException {
    flush();
    out.close();
  }
}
