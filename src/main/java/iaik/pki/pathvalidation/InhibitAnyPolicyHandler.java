/*
 * Applies the inhibitAnyPolicy extension to the shared validation status by lowering its stored
 * counter; the certificate never fails here.
 */
package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.InhibitAnyPolicy;

/**
 * Lowers the inhibit-any-policy counter to the skip certificates of the extension (RFC 5280,
 * 6.1.4 (j)).
 */
public class InhibitAnyPolicyHandler extends ExtensionHandler {

  protected InhibitAnyPolicyHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    // An absent extension or the end certificate leaves the counter unchanged.
    if (extension == null || currentStatus.isLastCertificate()) {
      return true;
    }
    int skipCerts = ((InhibitAnyPolicy) extension).getSkipCerts();
    // Only a smaller value is taken: with counter 3, skipCerts 1 makes it 1, while skipCerts 5
    // keeps 3.
    if (skipCerts < currentStatus.getInhibitAnyPolicy()) {
      log_.debug(tid, "inhibitAnyPolicy set to " + skipCerts, null);
      currentStatus.setInhibitAnyPolicy(skipCerts);
    }
    return true;
  }
}
