// Stand-in for the maker's utility library (outside code): byte arrays as hexadecimal text,
// handed on to java.util.HexFormat.
package iaik.utils;

import java.util.HexFormat;

public class Util {
  /** The bytes from off to off+len as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, int off, int len, String separator) {
    return HexFormat.ofDelimiter(separator).formatHex(bytes, off, off + len);
  }

  /** All bytes as two hex digits each, joined by the separator. */
  public static String toString(byte[] bytes, String separator) {
    return toString(bytes, 0, bytes.length, separator);
  }

  /** A hash code of the array's content. */
  public static int calculateHashCode(byte[] bytes) {
    return java.util.Arrays.hashCode(bytes);
  }
}
