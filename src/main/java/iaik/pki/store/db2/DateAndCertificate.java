package iaik.pki.store.db2;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * A certificate of the {@link DB2Store} with the time it was stored.
 */
public class DateAndCertificate {

  /** The certificate. */
  protected X509Certificate certificate_;

  /** The time the certificate was stored. */
  protected Date date_;

  /**
   * Creates a new DateAndCertificate.
   *
   * @param certificate the certificate
   * @param date the time it was stored
   */
  public DateAndCertificate(X509Certificate certificate, Date date) {
    certificate_ = certificate;
    date_ = date;
  }

  /**
   * @return the certificate
   */
  public X509Certificate getCertificate() {
    return certificate_;
  }

  /**
   * @return the time the certificate was stored
   */
  public Date getDate() {
    return date_;
  }
}
