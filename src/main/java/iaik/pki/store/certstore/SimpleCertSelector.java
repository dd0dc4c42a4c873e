package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

/**
 * Selects certificates by subject DN, or one certificate by its encoding.
 */
public class SimpleCertSelector implements CertSelector {

  /** The subject DN sought. */
  protected Name subjectDN_;

  /** The certificate sought, or null if every certificate of the subject matches. */
  protected X509Certificate certificate_;

  /** Whether CA certificates match as well as end entity certificates. */
  protected boolean caCertificates_;

  /**
   * Creates a selector for the certificates of a subject.
   *
   * @param subjectDN the subject DN
   * @param caCertificates <code>true</code> if CA certificates match as well
   */
  public SimpleCertSelector(Name subjectDN, boolean caCertificates) {
    if (subjectDN == null) {
      throw new NullPointerException("Subject DN must not be null");
    }
    subjectDN_ = subjectDN;
    caCertificates_ = caCertificates;
  }

  /**
   * Creates a selector that finds exactly the given certificate.
   *
   * @param cert the certificate
   */
  public SimpleCertSelector(X509Certificate cert) {
    this((Name) cert.getSubjectDN(), true);
    certificate_ = cert;
  }

  public Name getSubjectDN(TransactionId transactionId) {
    return subjectDN_;
  }

  public boolean matches(X509Certificate cert, TransactionId transactionId) {
    if (certificate_ != null) {
      return certificate_.equals(cert);
    }
    return subjectDN_.equals(cert.getSubjectDN())
        && (caCertificates_ || cert.getBasicConstraints() < 0);
  }
}
