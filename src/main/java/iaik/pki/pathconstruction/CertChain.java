package iaik.pki.pathconstruction;

import iaik.pki.store.certinfo.CertInfo;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A certificate path under construction: a list of CertInfo, the end certificate first. It
 * records the nodes already visited, to stop loops, and holds the certificates of its
 * CertInfos, so they are not released while the path is in use.
 */
public class CertChain extends ArrayList {

  private static final long serialVersionUID = 1L;

  /**
   * The CertInfos already on this path.
   */
  protected Set visited_ = new HashSet();

  /**
   * The certificates of the path, held so their CertInfos keep them.
   */
  protected List hardReferences_ = new ArrayList();

  /**
   * Records a CertInfo as visited.
   *
   * @param node the CertInfo
   */
  public void addVisitedNode(CertInfo node) {
    visited_.add(node);
  }

  /**
   * Returns whether a CertInfo is already on this path.
   *
   * @param node the CertInfo
   * @return true if visited
   */
  public boolean nodeAlreadyVisited(CertInfo node) {
    return visited_.contains(node);
  }

  /**
   * Holds a certificate of the path.
   *
   * @param cert the certificate
   */
  public void addHardReference(X509Certificate cert) {
    hardReferences_.add(cert);
  }

  /**
   * Returns a copy of this path with its own visited set and references.
   */
  public Object clone() {
    CertChain copy = (CertChain) super.clone();
    copy.visited_ = new HashSet(visited_);
    copy.hardReferences_ = new ArrayList(hardReferences_);
    return copy;
  }
}
