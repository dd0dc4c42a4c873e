package iaik.server.modules.algorithms;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the raw signature algorithms (signatures over a prepared hash) the modules know.
 */
public class RawSignatureAlgorithms {

  /**
   * All raw signature algorithm names.
   */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      "RSA",
      "DSA",
      "ECDSA",
      "ECDSA_X962_C2TNB191V1",
      "ECDSAPlain"
  })));
}
