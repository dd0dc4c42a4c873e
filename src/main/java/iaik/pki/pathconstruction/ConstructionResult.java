package iaik.pki.pathconstruction;

import java.util.List;

/**
 * The certificate paths found by a {@link CertPathConstructor}.
 */
public interface ConstructionResult {

  /**
   * Returns the number of paths found.
   *
   * @return the number of paths
   */
  public int getChainsCount();

  /**
   * Returns a path: a list of CertInfo, the end certificate first and the trusted certificate
   * last.
   *
   * @param index the index of the path
   * @return the path
   */
  public List getCertChain(int index);
}
