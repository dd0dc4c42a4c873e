// Stand-in for the maker's utility library (outside code): byte arrays as hexadecimal text,
// handed on to java.util.HexFormat.
package iaik.utils;

import java.util.HexFormat;

public class Util {
  /** The bytes from off to off+len as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, int off, int len, String separator) {
    return HexFormat.ofDelimiter(separator).formatHex(bytes, off, off + len);
  }
}
