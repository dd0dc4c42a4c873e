package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;

/**
 * Checks that every certificate above the end certificate is a CA certificate (RFC 5280, 6.1.4
 * (k)) and applies its path length constraint (6.1.4 (m)).
 */
public class BasicConstraintsHandler extends ExtensionHandler {

  protected BasicConstraintsHandler() {
    // empty
  }

  public boolean handleExtension(
    ValidationStatus currentStatus,
    X509Certificate cert,
    V3Extension extension,
    TransactionId tid)
    throws ValidationException
  {
    // The end certificate need not be a CA.
    if (currentStatus.isLastCertificate()) {
      return true;
    }

    if (extension == null || !((BasicConstraints) extension).ca()) {
      log_.info(tid, "Intermediate certificate is no CA certificate", null);
      return false;
    }

    int pathLen = ((BasicConstraints) extension).getPathLenConstraint();
    if (pathLen >= 0 && pathLen < currentStatus.getMaxPathLength()) {
      log_.debug(tid, "Path length constraint: " + pathLen, null);
      currentStatus.setMaxPathLength(pathLen);
    }
    return true;
  }
}
