package iaik.server.modules.algorithms;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the hash algorithms the modules know.
 */
public class HashAlgorithms {

  /**
   * All hash algorithm names.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "SHA-1",
      "SHA-224",
      "SHA-384",
      "SHA-256",
      "SHA-512",
      "MD5",
      "MD2",
      "RIPEMD128",
      "RIPEMD160",
      "WHIRLPOOL"
  })));
}
