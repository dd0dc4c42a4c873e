package iaik.pki.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.security.PublicKey;
import java.util.Collection;
import java.util.Date;

/**
 * Asks the CRL and the OCSP checker in the profile's preferred service order ("crl", "ocsp"),
 * until one gives a status other than Unknown. If all give Unknown, the first Unknown is the
 * result.
 */
public class ServiceOrderCertificateStatusChecker extends AbstractCertificateStatusChecker {

  /** The order used when the profile gives none. */
  protected static final String[] DEFAULT_SERVICE_ORDER = {RevocationSourceTypes.CRL,
      RevocationSourceTypes.OCSP};

  protected AbstractCertificateStatusChecker crlChecker_ = new CRLCertificateStatusChecker();

  protected AbstractCertificateStatusChecker ocspChecker_ = new OCSPCertificateStatusChecker();

  /**
   * Configures this checker and both checkers it asks.
   *
   * @see AbstractCertificateStatusChecker#configure(RevocationConfiguration, TransactionId)
   */
  public void configure(RevocationConfiguration config, TransactionId tid)
      throws StatusCheckingException {
    super.configure(config, tid);
    crlChecker_.configure(config, tid);
    ocspChecker_.configure(config, tid);
  }

  public RevocationStatus getCertificateStatus(X509Certificate certificate,
      X509Certificate issuerCertificate, PublicKey issuerKey, Date concernedDate,
      String chainingMode, Collection supplementalStatusInformation,
      RevocationTrustProfile trustProfile, RevocationProfile revocationProfile, TransactionId tid)
      throws X509ExtensionException, StatusCheckingException {
    String[] order = revocationProfile.getPreferredServiceOrder();
    if (order == null || order.length == 0) {
      order = DEFAULT_SERVICE_ORDER;
    }
    RevocationStatus firstUnknown = null;
    for (int i = 0; i < order.length; i++) {
      CertificateStatusChecker checker;
      if (RevocationSourceTypes.CRL.equalsIgnoreCase(order[i])) {
        checker = crlChecker_;
      } else if (RevocationSourceTypes.OCSP.equalsIgnoreCase(order[i])) {
        checker = ocspChecker_;
      } else {
        log_.warn(tid, "Unknown revocation service \"" + order[i] + "\", ignoring it", null);
        continue;
      }
      RevocationStatus status = checker.getCertificateStatus(certificate, issuerCertificate,
          issuerKey, concernedDate, chainingMode, supplementalStatusInformation, trustProfile,
          revocationProfile, tid);
      if (!"Unknown".equals(status.getStatusCode())) {
        return status;
      }
      if (firstUnknown == null) {
        firstUnknown = status;
      }
    }
    return (firstUnknown != null) ? firstUnknown : new Unknown(concernedDate, "Unspecified");
  }
}
