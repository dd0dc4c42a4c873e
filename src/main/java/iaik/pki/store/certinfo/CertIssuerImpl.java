package iaik.pki.store.certinfo;

import iaik.logging.TransactionId;

/**
 * A CertIssuer that decorates the CertInfo of the issuer certificate.
 */
class CertIssuerImpl extends CertInfoImpl implements CertIssuer {

  /**
   * The status of the signature check.
   */
  protected int status_;

  /**
   * Creates a new CertIssuer.
   *
   * @param certInfo the CertInfo of the issuer certificate
   * @param status the initial status
   * @param transactionId the transaction id for logging
   */
  protected CertIssuerImpl(CertInfo certInfo, int status, TransactionId transactionId) {
    super(certInfo);
    status_ = status;
  }

  public int getStatus() {
    return status_;
  }

  public void setStatus(int status) {
    status_ = status;
  }
}
