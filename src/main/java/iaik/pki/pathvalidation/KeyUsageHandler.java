/*
 * Checks the KeyUsage extension of every certificate before the last one and returns false, rather
 * than throwing, when the bit marked keyCertSign is not set. A certificate without the extension
 * passes.
 */
package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

public class KeyUsageHandler extends ExtensionHandler {

  protected KeyUsageHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    // The final certificate returns true before the extension is read, so its key usage never
    // fails this check.
    if (currentStatus.isLastCertificate()) {
      return true;
    }

    if (extension != null) {
      log_.debug(tid,"Processing KeyUsage extension", null);
      KeyUsage keyUsageExtension = (KeyUsage) extension;

      // keyCertSign bit
      if (!keyUsageExtension.isSet(32)) {
        log_.info(tid, "Certificate signing not permitted", null);
        return false;
      }
    }

    return true;
  }
}
