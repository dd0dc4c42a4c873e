// Stand-in for the maker's security provider (outside code): the default random source, handed on
// to the JDK's SecureRandom.
package iaik.security.random;

import java.security.SecureRandom;

public class SecRandom {
  private static final SecureRandom DEFAULT = new SecureRandom();

  public static SecureRandom getDefault() {
    return DEFAULT;
  }
}
