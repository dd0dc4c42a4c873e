package iaik.pki.pathvalidation;

import iaik.asn1.structures.PolicyInformation;
import iaik.asn1.structures.PolicyQualifierInfo;
import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.CertificatePolicies;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds the valid policy tree from the certificate policies of each certificate (RFC 5280,
 * 6.1.3 (d) to (f)).
 */
public class CertificatePoliciesHandler extends ExtensionHandler {

  protected CertificatePoliciesHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    PolicyNodeImpl policyTree = currentStatus.getPolicyTree();

    if (extension == null) {
      // (e) without certificate policies no policy remains valid
      currentStatus.clearPolicyTree();
    } else if (policyTree != null) {
      // (d) the certificate is at depth i, its parents at depth i - 1
      int depth = currentStatus.getCertificateIndex();
      CertificatePolicies policies = (CertificatePolicies) extension;
      boolean critical = policies.isCritical();
      PolicyInformation[] infos = policies.getPolicyInformation();
      List parents = policyTree.getNodes(depth - 1);
      Set anyPolicyQualifiers = null;

      for (int i = 0; i < infos.length; i++) {
        String policy = infos[i].getPolicyIdentifier().getID();
        Set qualifiers = toSet(infos[i].getPolicyQualifiers());
        if (PolicyNodeImpl.X509_ANY_POLICY_.equals(policy)) {
          anyPolicyQualifiers = qualifiers;
          continue;
        }
        // (d)(1)(i) children of the nodes expecting the policy
        boolean matched = false;
        for (Iterator p = parents.iterator(); p.hasNext();) {
          PolicyNodeImpl parent = (PolicyNodeImpl) p.next();
          if (parent.getExpectedPolicies().contains(policy)) {
            parent.addChild(policy, qualifiers, critical);
            matched = true;
          }
        }
        // (d)(1)(ii) otherwise children of the anyPolicy nodes
        if (!matched) {
          for (Iterator p = parents.iterator(); p.hasNext();) {
            PolicyNodeImpl parent = (PolicyNodeImpl) p.next();
            if (PolicyNodeImpl.X509_ANY_POLICY_.equals(parent.getValidPolicy())) {
              parent.addChild(policy, qualifiers, critical);
            }
          }
        }
      }

      // (d)(2) anyPolicy stands for every expected policy not yet matched
      boolean selfIssued = cert.getSubjectDN().equals(cert.getIssuerDN());
      if (anyPolicyQualifiers != null && (currentStatus.getInhibitAnyPolicy() > 0
          || (!currentStatus.isLastCertificate() && selfIssued))) {
        for (Iterator p = parents.iterator(); p.hasNext();) {
          PolicyNodeImpl parent = (PolicyNodeImpl) p.next();
          Set childPolicies = new HashSet();
          for (Iterator c = parent.getChildren(); c.hasNext();) {
            childPolicies.add(((PolicyNodeImpl) c.next()).getValidPolicy());
          }
          for (Iterator e = new HashSet(parent.getExpectedPolicies()).iterator(); e.hasNext();) {
            String expected = (String) e.next();
            if (!childPolicies.contains(expected)) {
              parent.addChild(expected, anyPolicyQualifiers, critical);
            }
          }
        }
      }

      // (d)(3) drop the nodes without children above this depth
      if (policyTree.pruneTree(depth - 1) == null) {
        currentStatus.clearPolicyTree();
      }
      log_.debug(tid, "Policy tree after certificate policies: " + currentStatus.getPolicyTree(), null);
    }

    // (f) an explicit policy is required and none is valid
    if (currentStatus.getRequireExplicitPolicy() <= 0 && currentStatus.getPolicyTree() == null) {
      log_.info(tid, "Explicit policy required, but no valid policy", null);
      return false;
    }
    return true;
  }

  private static Set toSet(PolicyQualifierInfo[] qualifiers) {
    Set set = new HashSet();
    if (qualifiers != null) {
      for (int i = 0; i < qualifiers.length; i++) {
        set.add(qualifiers[i]);
      }
    }
    return set;
  }
}
