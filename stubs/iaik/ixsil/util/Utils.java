// Stand-in for the older XML signature library (IXSIL, outside code): argument checks. Plain Java.
package iaik.ixsil.util;

public class Utils {
  public static void checkArgForNull(Object argument, String name) {
    if (argument == null) {
      throw new NullPointerException("Argument \"" + name + "\" must not be null.");
    }
  }
}
