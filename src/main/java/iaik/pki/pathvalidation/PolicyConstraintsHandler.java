/*
 * Tightens the explicit-policy and policy-mapping counters held in the shared ValidationStatus,
 * using a certificate's PolicyConstraints extension. Each counter can only fall: a value from the
 * extension replaces the current one only when it is non-negative and lower, so a later
 * certificate cannot loosen a limit set earlier. Unlike the key usage and name constraints
 * handlers, this one also processes the last certificate. Every return is true.
 */
package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.pki.utils.Constants;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.PolicyConstraints;

public class PolicyConstraintsHandler extends ExtensionHandler {

  protected PolicyConstraintsHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    if (extension == null) {
      return true;
    }
    log_.debug(tid, "Processing PolicyConstraints extension", null);
    PolicyConstraints constraintsExtension = (PolicyConstraints) extension;

    // Example: if the status holds requireExplicitPolicy 5 and the extension gives 2, the counter
    // becomes 2. An extension value of 7 leaves it at 5, and a negative value is skipped by the
    // checks below and also leaves it unchanged.
    int requireExplicit = constraintsExtension.getRequireExplicitPolicy();
    int inhibitMapping = constraintsExtension.getInhibitPolicyMapping();

    // The text is built only when debug logging is on, so normal runs skip the StringBuffer work.
    if (log_.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer("requireExplicitPolicy (validator) = ");
      sb.append(currentStatus.getRequireExplicitPolicy());
      sb.append(Constants.LINE_SEPARATOR);
      sb.append("inhibitPolicyMapping (validator)  = ");
      sb.append(currentStatus.getInhibitPolicyMapping());
      sb.append(Constants.LINE_SEPARATOR);
      sb.append(Constants.LINE_SEPARATOR);
      sb.append("requireExplicitPolicy (PolicyConstraints extension)  = ");
      sb.append(requireExplicit);
      sb.append(Constants.LINE_SEPARATOR);
      sb.append("inhibitPolicyMapping (PolicyConstraints extension) = ");
      sb.append(inhibitMapping);
      log_.debug(tid, sb.toString(), null);
    }

    // replace variables only if new values are smaller
    if (requireExplicit >= 0 && requireExplicit < currentStatus.getRequireExplicitPolicy()) {
      currentStatus.setRequireExplicitPolicy(requireExplicit);
    }
    if (inhibitMapping >= 0 && inhibitMapping < currentStatus.getInhibitPolicyMapping()) {
      currentStatus.setInhibitPolicyMapping(inhibitMapping);
    }

    if (log_.isDebugEnabled()) {
      StringBuffer sb = new StringBuffer("Updated variables:");
      sb.append(Constants.LINE_SEPARATOR);
      sb.append("requireExplicitPolicy (validator) = ");
      sb.append(currentStatus.getRequireExplicitPolicy());
      sb.append(Constants.LINE_SEPARATOR);
      sb.append("inhibitPolicyMapping (validator)  = ");
      sb.append(currentStatus.getInhibitPolicyMapping());
      log_.debug(tid, sb.toString(), null);

      log_.debug(tid,"Finnished processing of PolicyConstraints extension", null);
    }

    return true;
  }
}
