package iaik.pki.pathvalidation;

import java.util.Set;

/**
 * The per-call parameters of path validation (the initial values of RFC 5280, 6.1.1).
 */
public interface ValidationProfile {

  /**
   * Returns the initial policy set: policy OIDs as dotted strings; empty means any policy.
   *
   * @return the initial policy set, never null
   */
  public Set getInitialPolicySet();

  /**
   * Returns whether certificate policies are processed.
   *
   * @return true if policies are processed
   */
  public boolean getPolicyProcessing();

  /**
   * Returns whether anyPolicy is inhibited from the start.
   *
   * @return the initial any-policy-inhibit value
   */
  public boolean getInitialAnyPolicyInhibit();

  /**
   * Returns whether policy mapping is inhibited from the start.
   *
   * @return the initial policy-mapping-inhibit value
   */
  public boolean getInitialPolicyMappingInhibit();

  /**
   * Returns whether an explicit policy is required from the start.
   *
   * @return the initial explicit-policy value
   */
  public boolean getInitialExplicitPolicy();

  /**
   * Returns whether the revocation status of the certificates is checked.
   *
   * @return true if revocation is checked
   */
  public boolean getRevocationChecking();

  /**
   * Returns whether name constraints are processed.
   *
   * @return true if name constraints are processed
   */
  public boolean getNameConstraintsProcessing();
}
