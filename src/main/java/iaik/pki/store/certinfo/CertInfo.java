package iaik.pki.store.certinfo;

import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStore;
import iaik.x509.X509Certificate;

/**
 * What the PKI module knows of a certificate: its id, the store that holds it and its issuers.
 * The certificate itself may be released and reloaded from its store.
 */
public interface CertInfo {

  /**
   * Returns the id of the certificate.
   *
   * @param transactionId the transaction id for logging
   * @return the CertId
   */
  public CertId getCertId(TransactionId transactionId);

  /**
   * Returns the CertInfoStore this CertInfo belongs to.
   *
   * @return the CertInfoStore
   */
  public CertInfoStore getCertInfoStore();

  /**
   * Returns the CertStore that holds the certificate.
   *
   * @return the CertStore, or null if none is bound
   */
  public CertStore getCertStore();

  /**
   * Binds the CertStore that holds the certificate.
   *
   * @param certStore the CertStore
   */
  public void setCertStore(CertStore certStore);

  /**
   * Returns the certificate, reloading it from its CertStore if needed.
   *
   * @param transactionId the transaction id for logging
   * @return the certificate
   * @throws CertInfoStoreException if the certificate is no longer available
   */
  public X509Certificate getCertificate(TransactionId transactionId)
      throws CertInfoStoreException;

  /**
   * Returns the known issuers of the certificate: the CertInfos whose subject is the issuer of
   * this certificate.
   *
   * @param transactionId the transaction id for logging
   * @param searchCertStores whether the CertStores are searched as well as the cache
   * @return the issuers, never null
   */
  public CertIssuer[] getIssuers(TransactionId transactionId, boolean searchCertStores);

  /**
   * Returns whether the certificate is self-issued (subject equals issuer).
   *
   * @return true if self-issued
   */
  public boolean isSelfIssued();
}
