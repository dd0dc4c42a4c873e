// Stand-in for the maker's utility library (outside code): comparison of byte arrays, handed on to
// java.util.Arrays.
package iaik.utils;

import java.util.Arrays;

public class CryptoUtils {
  /** Whether both arrays hold the same bytes. */
  public static boolean equalsBlock(byte[] a, byte[] b) {
    return Arrays.equals(a, b);
  }

  /** -1 when both arrays hold the same bytes, else the index of the first difference. */
  public static int compareBlock(byte[] a, byte[] b) {
    return Arrays.mismatch(a, b);
  }
}
