package iaik.io.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class Util {

  /**
   * Reads the input stream to its end and writes what it reads to the output stream. Neither
   * stream is closed.
   *
   * @param in the stream to drain
   * @param out where the data goes; <code>null</code> discards it
   * @param buffer the buffer to use; <code>null</code> for a new one
   * @throws IOException if reading or writing fails
   */
  public static void forward(InputStream in, OutputStream out, byte[] buffer) throws IOException {
    if (buffer == null || buffer.length == 0) {
      buffer = new byte[4096];
    }
    int read;
    while ((read = in.read(buffer)) != -1) {
      if (out != null) {
        out.write(buffer, 0, read);
      }
    }
  }
}
