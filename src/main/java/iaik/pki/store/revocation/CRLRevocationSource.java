package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509CRL;

/**
 * Just another interface to encapsulate the X509CRL binary data
 */
public interface CRLRevocationSource
    extends RevocationSource {

  /**
   * @return the CRL...
   */
  public X509CRL getCRL();

  /**
   *
   * @param crl
   * @param tid
   */
  public void setCRL(X509CRL crl, TransactionId tid)
  throws RevocationStoreException;

  /**
   * How long shall we keep expired certs in the CRL? -2 = not configured yet, -1 = expired certs
   * are never removed from the crl, >0 = the time (in milliseconds) before which expired revoked
   * certificates may have been removed from the crl.
   */
  public long getCrlArchiveCutoffTime();

}
