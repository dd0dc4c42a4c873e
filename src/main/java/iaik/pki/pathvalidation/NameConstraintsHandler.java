/*
 * Handles the NameConstraints extension. The last certificate of the path and certificates without
 * the extension pass with true, and any other case ends in a ValidationException.
 */
package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;

public class NameConstraintsHandler extends ExtensionHandler {

  protected NameConstraintsHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    // Checked first, so the final certificate passes even when it carries the extension.
    if (currentStatus.isLastCertificate()) {
      return true;
    }

    if (extension != null) {
      log_.debug(tid, "Processing NameConstraints extension", null);
      // NOTE: not implemented
      throw new ValidationException("Name constraints not yet supported", null, getClass().getName() + ":1");
    }

    return true;
  }
}
