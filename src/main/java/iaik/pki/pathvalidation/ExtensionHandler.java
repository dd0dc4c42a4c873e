package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Processes one certificate extension during path validation. The static
 * {@link #handleExtension(String, ValidationStatus, X509Certificate, TransactionId)} hands an
 * extension to the handler registered for its OID; extensions without a handler pass if they are
 * not critical or are known to need no path processing.
 */
public abstract class ExtensionHandler {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * The handlers by extension OID.
   */
  private static final Map HANDLERS_ = new HashMap();

  /**
   * Extensions without a handler that may be critical: they need no processing during path
   * validation (authority and subject key identifiers, CRL distribution points, authority info
   * access, extended key usage, qualified statements, OCSP no-check).
   */
  private static final Set ACCEPTED_ = new HashSet(Arrays.asList(new String[] {
      "2.5.29.35", "2.5.29.14", "2.5.29.31", "1.3.6.1.5.5.7.1.1", "2.5.29.37",
      "1.3.6.1.5.5.7.1.3", "1.3.6.1.5.5.7.48.1.5" }));

  static {
    HANDLERS_.put(BasicConstraints.oid.getID(), new BasicConstraintsHandler());
    HANDLERS_.put(CertificatePolicies.oid.getID(), new CertificatePoliciesHandler());
    HANDLERS_.put(InhibitAnyPolicy.oid.getID(), new InhibitAnyPolicyHandler());
    HANDLERS_.put(KeyUsage.oid.getID(), new KeyUsageHandler());
    HANDLERS_.put(NameConstraints.oid.getID(), new NameConstraintsHandler());
    HANDLERS_.put(PolicyConstraints.oid.getID(), new PolicyConstraintsHandler());
    HANDLERS_.put(PolicyMappings.oid.getID(), new PolicyMappingsHandler());
    HANDLERS_.put(SubjectAltName.oid.getID(), new SubjectAltNameHandler());
  }

  /**
   * Processes the extension of the given OID of the certificate. A registered handler is called
   * with the extension, or with null if the certificate does not have it.
   *
   * @param oid the OID of the extension
   * @param currentStatus the state of the validation
   * @param cert the certificate being processed
   * @param tid the transaction id for logging
   * @return false if the certificate fails the checks of the extension
   * @throws ValidationException if the extension cannot be processed
   */
  public static boolean handleExtension(String oid, ValidationStatus currentStatus,
      X509Certificate cert, TransactionId tid) throws ValidationException {
    ExtensionHandler handler = (ExtensionHandler) HANDLERS_.get(oid);
    if (handler == null) {
      Set critical = cert.getCriticalExtensionOIDs();
      if (critical != null && critical.contains(oid) && !ACCEPTED_.contains(oid)) {
        log_.info(tid, "Unknown critical extension " + oid, null);
        return false;
      }
      return true;
    }
    V3Extension extension;
    try {
      extension = cert.getExtension(ObjectID.getObjectID(oid));
    } catch (X509ExtensionInitException e) {
      log_.info(tid, "Cannot parse extension " + oid, e);
      return false;
    }
    return handler.handleExtension(currentStatus, cert, extension, tid);
  }

  /**
   * Processes the extension of the certificate.
   *
   * @param currentStatus the state of the validation
   * @param cert the certificate being processed
   * @param extension the extension, or null if the certificate does not have it
   * @param tid the transaction id for logging
   * @return false if the certificate fails the checks of the extension
   * @throws ValidationException if the extension cannot be processed
   */
  public abstract boolean handleExtension(ValidationStatus currentStatus, X509Certificate cert,
      V3Extension extension, TransactionId tid) throws ValidationException;
}
