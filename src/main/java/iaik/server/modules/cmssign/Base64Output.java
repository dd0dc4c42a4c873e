package iaik.server.modules.cmssign;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64 encodes what is written to it (MIME lines of 76 characters) onto the underlying stream.
 * Closing it writes the last group with its padding and closes the underlying stream.
 */
class Base64Output extends FilterOutputStream
{
  /**
   * @param os the stream the encoded bytes go to.
   * @param lineBreak the line break; null for CRLF, empty for no line breaks.
   */
  Base64Output(OutputStream os, byte[] lineBreak)
  {
    super(Base64.getMimeEncoder(76, (lineBreak == null) ? new byte[] { '\r', '\n' } : lineBreak).wrap(os));
  }

  public void write(byte[] b, int off, int len)
    throws IOException
  {
    out.write(b, off, len);
  }
}
