package iaik.pki.pathvalidation;

import java.security.PublicKey;

/**
 * The result of a valid certificate chain.
 */
public interface ValidationResultValid extends ValidationResult {

  /**
   * Returns the public key of the end certificate (with inherited parameters).
   *
   * @return the public key
   */
  public PublicKey getPublicKey();

  /**
   * Returns the valid policy tree.
   *
   * @return the root of the tree, or null if policies were not processed or none is valid
   */
  public PolicyNodeImpl getPolicyTree();
}
