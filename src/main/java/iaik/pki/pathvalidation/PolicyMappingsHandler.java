/*
 * Applies a non-final certificate's PolicyMappings extension to the policy tree held in
 * ValidationStatus. It first groups the mapping pairs into a map from each issuer-domain policy to
 * the set of its subject-domain policies, and rejects the certificate if either side of any pair
 * is anyPolicy. Then, for each issuer policy, it works on the tree nodes at the current
 * certificate's depth. While the inhibitPolicyMapping counter is positive it records the mapped
 * policies as expected policies; otherwise it deletes the matching nodes and prunes branches that
 * have lost their leaves. The anyPolicy case is the only one that returns false.
 */
package iaik.pki.pathvalidation;

import iaik.asn1.structures.PolicyInformation;
import iaik.asn1.structures.PolicyMapping;
import iaik.asn1.structures.PolicyQualifierInfo;
import iaik.logging.TransactionId;
import iaik.pki.utils.Constants;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.PolicyMappings;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyMappingsHandler extends ExtensionHandler {

  protected PolicyMappingsHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    if (extension != null) {
      // Mappings in the last certificate are skipped, as is an extension that holds no pairs.
      if (!currentStatus.isLastCertificate()) {
        PolicyMappings mappingsExtension = (PolicyMappings) extension;
        PolicyMapping[] mappings = mappingsExtension.getMappings();
        if (mappings == null || mappings.length == 0) {
          return true;
        }

        log_.debug(tid, "Processing policy mappings extension", null);

        // Pairs that share an issuer policy are merged into one HashSet, so repeated pairs
        // collapse: (A,B), (A,C), (A,B) gives A -> {B, C}.
        Map map = new HashMap();

        // create pairs (from issuerDomainPolicy to subjectDomainPolicies)
        log_.debug(tid, mappings.length + " issuerDomainPolicy - subjectDomainPolicy pairs found", null);

        for (int i = 0; i < mappings.length; i++) {
          PolicyMapping mapping = mappings[i];
          String issuerPolicy = mapping.getIssuerDomainPolicy().getID();
          String subjectPolicy = mapping.getSubjectDomainPolicy().getID();

          if (log_.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer("pair number ");
            sb.append(i + 1);
            sb.append(":");
            sb.append(Constants.LINE_SEPARATOR);
            sb.append(" issuerDomainPolicy: ");
            sb.append(issuerPolicy);
            sb.append(Constants.LINE_SEPARATOR);
            sb.append("subjectDomainPolicy: ");
            sb.append(subjectPolicy);
            log_.debug(tid, sb.toString(), null);
          }
          // A pair involving anyPolicy fails the whole certificate at once, before the tree is
          // changed at all.
          if (issuerPolicy.equals(PolicyNodeImpl.X509_ANY_POLICY_)
            || subjectPolicy.equals(PolicyNodeImpl.X509_ANY_POLICY_))
          {
            log_.debug(tid, "Mapping to and from anyPolicy is not permitted: ", null);
            return false;
          }

          Collection coll = (Collection) map.get(issuerPolicy);
          if (coll == null) {
            coll = new HashSet();
            map.put(issuerPolicy, coll);
          }
          coll.add(subjectPolicy);
        }

        // Without a tree there is nothing to map, and the certificate still passes.
        PolicyNodeImpl policyTree = currentStatus.getPolicyTree();
        if (policyTree == null) {
          log_.debug(tid, "policy tree is null, exiting PolicyMappings processing", null);
          return true;
        }
        int policyMapping = currentStatus.getInhibitPolicyMapping();
        int certificateIndex = currentStatus.getCertificateIndex();

        // Only nodes whose depth equals the certificate index are mapped. getNodes returns a fresh
        // list, so the removals below must also detach each node from its parent in the tree.
        List nodes = policyTree.getNodes(certificateIndex);
        // pairs:issuerPolicy -> subjectPolicies
        Iterator policyIterator = map.keySet().iterator();
        while (policyIterator.hasNext()) {
          String issuerPolicy = (String) policyIterator.next();

          Set subjectPolicies = (Set) map.get(issuerPolicy);

          // The counter is read once before the loop, so every issuer policy of this certificate
          // goes through the same branch.
          if (policyMapping > 0) {

            PolicyNodeImpl anyNode = null;
            boolean found = false;

            Iterator nodeIterator = nodes.iterator();
            while (nodeIterator.hasNext()) {
              PolicyNodeImpl node = (PolicyNodeImpl) nodeIterator.next();
              String validPolicy = node.getValidPolicy();

              // Each matching node receives the same Set object from the map as its expected
              // policies, so those nodes share one set rather than holding copies.
              if (validPolicy.equals(issuerPolicy)) {
                node.setExpectedPolicies(subjectPolicies);
                found = true;
              } else if (validPolicy.equals(PolicyNodeImpl.X509_ANY_POLICY_)) {
                anyNode = node;
              }
            }

            // When no node at this depth has the issuer policy but an anyPolicy node does exist
            // there, a sibling of that node is created under the same parent, with the issuer
            // policy as its valid policy. If several anyPolicy nodes exist, the last one iterated
            // is used.
            if (!found && anyNode != null) {
              PolicyNodeImpl parent = anyNode.getParent();
              try {
                CertificatePolicies policies = (CertificatePolicies) cert
                  .getExtension(CertificatePolicies.oid);
                PolicyInformation[] policyInformations = policies.getPolicyInformation();
                Set policyQualifiers = new HashSet();

                // Qualifiers come only from the certificate's anyPolicy entry in
                // CertificatePolicies. Entries for other policies add none, and the set stays
                // empty if there is no anyPolicy entry.
                for (int i = 0; i < policyInformations.length; i++) {
                  PolicyInformation info = policyInformations[i];
                  String poid = info.getPolicyIdentifier().getID();

                  if (PolicyNodeImpl.X509_ANY_POLICY_.equals(poid)) {
                    PolicyQualifierInfo[] policyQualifierInfos = info.getPolicyQualifiers();
                    if (policyQualifierInfos != null) {
                      for (int j = 0; j < policyQualifierInfos.length; j++) {
                        policyQualifiers.add(policyQualifierInfos[j]);
                      }
                    }
                  }
                }

                // The new node takes the criticality of the certificate's CertificatePolicies
                // extension.
                boolean critical = policies.isCritical();

                PolicyNodeImpl newNode = parent.addChild(
                  issuerPolicy,
                  policyQualifiers,
                  critical);
                // This replaces the constructor's default expected policy, which is the node's own
                // valid policy, with the mapped subject policies.
                newNode.setExpectedPolicies(subjectPolicies);
              } catch (X509ExtensionInitException e) {
                // extension cannot be parsed; no node is added
              }
            }

          } else {
            // policyMapping variable is zero

            Iterator nodeIterator = nodes.iterator();
            while (nodeIterator.hasNext()) {
              PolicyNodeImpl node = (PolicyNodeImpl) nodeIterator.next();
              if (node.getValidPolicy().equals(issuerPolicy)) {
                log_.debug(
                  tid,
                  "removing node with valid policy " + node.getValidPolicy()
                    + " because policyMapping variable is zero", null);

                // Removing through the iterator keeps the snapshot list in step with the tree for
                // the remaining issuer policies; removeChild then detaches the node from its
                // parent.
                nodeIterator.remove();
                PolicyNodeImpl parent = node.getParent();
                parent.removeChild(node);
              }
            }

            if (log_.isDebugEnabled()) {
              StringBuffer sb = new StringBuffer("pruning policy tree");
              sb.append(Constants.LINE_SEPARATOR);
              sb.append("policy tree before pruning: ");
              sb.append(Constants.LINE_SEPARATOR);
              sb.append(policyTree.toStringForDebug());
              log_.debug(tid, sb.toString(), null);
            }

            // Pruning at certificateIndex - 1 keeps every node deeper than that level and drops
            // shallower nodes left with no children. For example, with index 3, a depth-2 node
            // whose only depth-3 child was just removed is dropped, and its parent follows if that
            // leaves it childless. pruneTree returns null when the root itself ends up with no
            // children.
            policyTree = policyTree.pruneTree(certificateIndex - 1);
            if (policyTree == null) {
              // An emptied tree is cleared from the status and the loop stops, so any remaining
              // issuer policies are not processed.
              currentStatus.clearPolicyTree();
              log_.debug(tid, "policy tree after pruning: " + policyTree, null);
              // nothing left to process
              break;
            }

            log_.debug(tid,
              "policy tree after pruning: " + Constants.LINE_SEPARATOR
                + policyTree.toStringForDebug(), null);
          }
        }

        // Both branches only log the resulting tree; the method returns true either way.
        if (policyTree == null) {
          if (log_.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer(
              "Policy tree (after processing policy mappings extension of certificate ");
            sb.append(cert.getSubjectDN());
            sb.append("):");
            sb.append(Constants.LINE_SEPARATOR);
            sb.append(policyTree);
            log_.debug(tid, sb.toString(), null);
          }
        } else {
          if (log_.isDebugEnabled()) {
            StringBuffer sb = new StringBuffer(
              "Policy tree (after processing policy mappings extension of certificate ");
            sb.append(cert.getSubjectDN());
            sb.append("):");
            sb.append(Constants.LINE_SEPARATOR);
            sb.append(policyTree.toStringForDebug());
            log_.debug(tid, sb.toString(), null);
          }
        }
      }
    }

    return true;
  }
}
