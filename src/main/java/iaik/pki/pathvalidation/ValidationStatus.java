package iaik.pki.pathvalidation;

/**
 * The state of a running path validation, read and changed by the extension handlers.
 */
public interface ValidationStatus {

  /**
   * Returns whether the certificate being processed is the last (end) certificate.
   *
   * @return true for the end certificate
   */
  public boolean isLastCertificate();

  /**
   * Returns the position of the certificate being processed, counting 1 for the certificate
   * directly below the trust anchor.
   *
   * @return the certificate index
   */
  public int getCertificateIndex();

  /**
   * Returns the valid policy tree.
   *
   * @return the root of the tree, or null if no valid policy remains
   */
  public PolicyNodeImpl getPolicyTree();

  /**
   * Sets the valid policy tree to null.
   */
  public void clearPolicyTree();

  public int getRequireExplicitPolicy();

  public void setRequireExplicitPolicy(int requireExplicitPolicy);

  public int getInhibitPolicyMapping();

  public void setInhibitPolicyMapping(int inhibitPolicyMapping);

  public int getInhibitAnyPolicy();

  public void setInhibitAnyPolicy(int inhibitAnyPolicy);

  public int getMaxPathLength();

  public void setMaxPathLength(int maxPathLength);
}
