package iaik.servertools;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Encodes what is written to it in Base64 without line breaks. The encoding is written to the
 * underlying stream when this stream is flushed or closed.
 */
public class SingleLineBase64OutputStream extends FilterOutputStream {

  private final ByteArrayOutputStream buffer_ = new ByteArrayOutputStream();

  public SingleLineBase64OutputStream(OutputStream out) {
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
      out.write(Base64.getEncoder().encode(buffer_.toByteArray()));
      buffer_.reset();
    }
    out.flush();
  }

  public void close() throws IOException {
    flush();
    out.close();
  }
}
