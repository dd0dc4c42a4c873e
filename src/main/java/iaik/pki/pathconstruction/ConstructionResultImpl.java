package iaik.pki.pathconstruction;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of ConstructionResult.
 */
public class ConstructionResultImpl implements ConstructionResult {

  /**
   * The paths found, in the order they were found.
   */
  protected List chains_ = new ArrayList();

  /**
   * Adds a path.
   *
   * @param chain the path
   */
  public void addCertChain(CertChain chain) {
    chains_.add(chain);
  }

  public int getChainsCount() {
    return chains_.size();
  }

  public List getCertChain(int index) {
    return (List) chains_.get(index);
  }
}
