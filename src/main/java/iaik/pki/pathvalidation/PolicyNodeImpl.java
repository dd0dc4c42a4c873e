/*
 * Represents one node of a policy tree. Each node holds a valid policy, its qualifiers and
 * criticality, the set of expected policies, and links to its parent and children. The no-argument
 * constructor makes an anyPolicy root at depth 0, and addChild grows the tree, giving each child a
 * depth one greater than its parent's. Path processing reads and edits nodes level by level
 * through getNodes, removeChild and pruneTree, and makeImmutable freezes a whole subtree. Two text
 * forms are offered: a short indented list of valid policies and a detailed debug dump.
 */
package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyQualifierInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PolicyNodeImpl {

  /**
   * The anyPolicy object identifier, compared as a string against valid policies and policy IDs.
   */
  public static final String X509_ANY_POLICY_ = "2.5.29.32.0";

  /**
   * Shared read-only empty set, used as the root's qualifiers and returned in place of a null
   * qualifier set.
   */
  private static final Set EMPTY_SET_ = Collections.unmodifiableSet(new HashSet());

  private PolicyNodeImpl parent_;
  private String validPolicy_;
  private List children_;
  private Set expectedPolicies_;
  private Set policyQualifiers_;
  /**
   * Set only by makeImmutable; once it is true, the collections below are unmodifiable wrappers.
   */
  private boolean immutable_;
  private boolean critical_;
  /**
   * The root is 0 and each child is its parent's depth + 1; getNodes and pruneTree compare against
   * this value.
   */
  private int depth_;

  /**
   * Root node: valid policy anyPolicy, expected policies {anyPolicy}, no qualifiers, not critical.
   */
  protected PolicyNodeImpl() {
    parent_ = null;
    validPolicy_ = X509_ANY_POLICY_;
    policyQualifiers_ = EMPTY_SET_;

    children_ = new ArrayList();
    expectedPolicies_ = new HashSet();
    expectedPolicies_.add(X509_ANY_POLICY_);
    critical_ = false;
    depth_ = 0;
  }

  /**
   * The parent must be non-null because its depth is read. The expected policies start as just the
   * valid policy until setExpectedPolicies replaces them.
   */
  protected PolicyNodeImpl(
    PolicyNodeImpl parent,
    String validPolicy,
    Set policyQualifiers,
    boolean critical)
  {
    parent_ = parent;
    validPolicy_ = validPolicy;
    // The qualifier set is stored as passed, without a copy, and may be null.
    policyQualifiers_ = policyQualifiers;

    children_ = new ArrayList();
    expectedPolicies_ = new HashSet();
    expectedPolicies_.add(validPolicy);

    critical_ = critical;

    depth_ = parent.depth_ + 1;
  }

  public PolicyNodeImpl getParent() {
    return parent_;
  }

  public Iterator getChildren() {
    return children_.iterator();
  }

  protected PolicyNodeImpl addChild(
    String validPolicy,
    Set policyQualifiers,
    boolean critical)
  {
    PolicyNodeImpl child = new PolicyNodeImpl(this, validPolicy, policyQualifiers, critical);
    children_.add(child);
    return child;
  }

  protected void removeChild(PolicyNodeImpl child) {
    children_.remove(child);
  }

  public int getDepth() {
    return depth_;
  }

  public boolean isImmutable() {
    return immutable_;
  }

  public boolean isCritical() {
    return critical_;
  }

  public Set getExpectedPolicies() {
    return expectedPolicies_;
  }

  /**
   * @param expectedPolicies
   *   The expectedPolicies to set.
   */
  public void setExpectedPolicies(Set expectedPolicies) {
    // The given set is stored by reference, so a caller that passes one set to several nodes makes
    // them share it.
    expectedPolicies_ = expectedPolicies;
  }

  public Set getPolicyQualifiers() {
    if (policyQualifiers_ == null) {
      return EMPTY_SET_;
    }
    return policyQualifiers_;
  }

  public String getValidPolicy() {
    return validPolicy_;
  }

  /**
   * Wraps this node's collections first, then recurses into each child, so every node in the
   * subtree is frozen; the flag makes repeated calls return at once. After this, addChild and
   * removeChild throw UnsupportedOperationException from the wrapped list.
   */
  protected void makeImmutable() {
    if (isImmutable()) {
      return;
    }

    children_ = Collections.unmodifiableList(children_);
    expectedPolicies_ = Collections.unmodifiableSet(expectedPolicies_);

    if (policyQualifiers_ != null) {
      policyQualifiers_ = Collections.unmodifiableSet(policyQualifiers_);
    }

    Iterator iterator = getChildren();
    while (iterator.hasNext()) {
      PolicyNodeImpl next = (PolicyNodeImpl) iterator.next();
      next.makeImmutable();
    }

    immutable_ = true;
  }

  protected List getNodes(int depth) {
    List list = new ArrayList();
    getNodes(depth, list);
    return list;
  }

  /**
   * A node at the requested depth is collected and its subtree is not searched, since all of its
   * descendants are deeper. For a depth beyond the tree, the list stays empty.
   */
  protected void getNodes(int depth, List list) {
    if (depth_ == depth) {
      list.add(this);
    } else {
      Iterator iterator = children_.iterator();
      while (iterator.hasNext()) {
        PolicyNodeImpl next = (PolicyNodeImpl) iterator.next();
        next.getNodes(depth, list);
      }
    }
  }

  /**
   * Nodes deeper than depth are kept as they are. A node at or above depth is kept only if at
   * least one child remains after its children are pruned; otherwise it returns null and its
   * parent removes it. Example: pruneTree(1) on a root with children X (which has child Y at depth
   * 2) and Z (no children) drops Z and keeps X and Y.
   */
  protected PolicyNodeImpl pruneTree(int depth) {
    if (depth_ > depth) {
      return this;
    }

    Iterator iterator = children_.iterator();
    while (iterator.hasNext()) {
      PolicyNodeImpl child = (PolicyNodeImpl) iterator.next();
      child = child.pruneTree(depth);
      if (child == null) {
        iterator.remove();
      }
    }
    if (children_.isEmpty()) {
      return null;
    }
    return this;
  }

  protected List getAnyPolicyChildren() {
    List list = new ArrayList();
    getAnyPolicyChildren(list);
    return list;
  }

  /**
   * Adds all children of each anyPolicy node, then keeps descending, so children of anyPolicy
   * nodes at any depth are included.
   */
  private void getAnyPolicyChildren(List list) {
    if (validPolicy_.equals(X509_ANY_POLICY_)) {
      list.addAll(children_);
    }
    Iterator iterator = children_.iterator();
    while (iterator.hasNext()) {
      PolicyNodeImpl next = (PolicyNodeImpl) iterator.next();
      next.getAnyPolicyChildren(list);
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    toString(sb, "");
    // remove last newline
    sb.setLength(sb.length() - 1);
    return sb.toString();
  }

  /**
   * Writes one line per node, with each level indented two spaces more than its parent.
   */
  private void toString(StringBuffer sb, String ident) {
    sb.append(ident);
    sb.append("Valid policy: ");
    sb.append(validPolicy_);
    sb.append("\n");

    String newIdent = "  " + ident;

    Iterator iterator = children_.iterator();
    while (iterator.hasNext()) {
      PolicyNodeImpl child = (PolicyNodeImpl) iterator.next();
      child.toString(sb, newIdent);
    }
  }

  public String toStringForDebug() {
    StringBuffer sb = new StringBuffer();
    toStringForDebug(sb, "");
    return sb.toString();
  }

  /**
   * Writes the qualifiers, criticality and expected policies of each node, with continuation lines
   * aligned by the fixed run of spaces; children are indented four spaces more than their parent.
   */
  private void toStringForDebug(StringBuffer sb, String ident) {
    final String lineSeparator = System.getProperty("line.separator");

    sb.append(ident);
    sb.append("Valid policy: ");
    sb.append(validPolicy_);
    sb.append(lineSeparator);

    sb.append(ident);
    sb.append("Policy qualifiers: ");

    String space = "                   ";
    if (policyQualifiers_ == null || policyQualifiers_.isEmpty()) {
      sb.append("none");
      sb.append(lineSeparator + "  ");
    } else {
      Iterator iterator = policyQualifiers_.iterator();

      while (iterator.hasNext()) {
        PolicyQualifierInfo info = (PolicyQualifierInfo) iterator.next();

        ObjectID policyQualifierId = info.getPolicyQualifier();
        sb.append("policyQualifierId: " + policyQualifierId.getName());
        sb.append(lineSeparator + ident + space);

        // CPS qualifiers print their URI. User notice qualifiers print whichever of organization,
        // notice numbers and explicit text are present. Any other qualifier ID is printed as
        // unknown.
        if (policyQualifierId.equals(ObjectID.id_pkix_cps)) {
          sb.append("CPS URI: " + info.getCPSuri());
          sb.append(lineSeparator + ident + space);
        } else if (policyQualifierId.equals(ObjectID.id_pkix_unotice)) {
          if (info.getOrganization() != null) {
            sb.append("organization: " + info.getOrganization().getValue());
            sb.append(lineSeparator + ident + space);
          }

          if (info.getNoticeNumbers() != null) {
            for (int i = 0; i < info.getNoticeNumbers().length; i++) {
              sb.append("noticeNumber[" + i + "]: " + info.getNoticeNumbers()[i]);
              sb.append(lineSeparator + ident + space);
            }
          }

          if (info.getExplicitText() != null) {
            sb.append("displayText: " + info.getExplicitText().getValue());
            sb.append(lineSeparator + ident + space);
          }
        } else {
          sb.append("Unknown qualifier " + policyQualifierId);
          sb.append(lineSeparator + ident + space);
        }
      }
    }
    sb.delete(sb.toString().lastIndexOf(lineSeparator), sb.length() - 1);

    sb.append(lineSeparator);

    sb.append(ident);
    sb.append("critical: " + critical_);
    sb.append(lineSeparator);

    sb.append(ident);
    sb.append("Expected policies: ");
    Iterator expectedIterator = expectedPolicies_.iterator();
    while (expectedIterator.hasNext()) {
      sb.append(expectedIterator.next());
      sb.append(lineSeparator + ident + space);
    }
    sb.delete(sb.toString().lastIndexOf(lineSeparator), sb.length() - 1);

    sb.append(lineSeparator);

    String newIdent = "    " + ident;

    Iterator childIterator = children_.iterator();
    while (childIterator.hasNext()) {
      PolicyNodeImpl child = (PolicyNodeImpl) childIterator.next();
      child.toStringForDebug(sb, newIdent);
    }
  }
}
