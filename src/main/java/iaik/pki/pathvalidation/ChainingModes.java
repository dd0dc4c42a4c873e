package iaik.pki.pathvalidation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The chaining modes of path validation: "pkix" checks every certificate at the validation date
 * (shell model), "chain" checks each certificate at the issuing date of the certificate below it
 * (chain model).
 */
public class ChainingModes {

  /**
   * The chain model.
   */
  public static final String CHAIN_MODE = "chain";

  /**
   * The PKIX (shell) model.
   */
  public static final String PKIX_MODE = "pkix";

  /**
   * All chaining modes.
   */
  public static final Set ALL =
      Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] { CHAIN_MODE, PKIX_MODE })));
}
