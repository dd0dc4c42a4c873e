package iaik.pki.revocation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The types of revocation sources: CRLs and OCSP responses.
 */
public interface RevocationSourceTypes {

  /** Certificate revocation lists. */
  public static final String CRL = "crl";

  /** OCSP responses. */
  public static final String OCSP = "ocsp";

  /** All types. */
  public static final Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
      CRL, OCSP })));
}
