// Stand-in for the maker's utility library (outside code): reading streams, ASCII conversion and
// Base64, handed on to java.io and java.util.Base64.
package iaik.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Util {
  /** All bytes of the stream up to its end. */
  public static byte[] readStream(InputStream in) throws IOException {
    return in.readAllBytes();
  }

  public static String toASCIIString(byte[] bytes) {
    return new String(bytes, StandardCharsets.US_ASCII);
  }

  public static byte[] toASCIIBytes(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  public static byte[] Base64Encode(byte[] data) {
    return Base64.getMimeEncoder().encode(data);
  }

  /** Decodes Base64, ignoring line breaks and other characters outside the alphabet. */
  public static byte[] Base64Decode(byte[] base64) throws Base64Exception {
    try {
      return Base64.getMimeDecoder().decode(base64);
    } catch (IllegalArgumentException e) {
      throw new Base64Exception(e.getMessage());
    }
  }
}
