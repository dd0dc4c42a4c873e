package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.observer.Observer;
import iaik.x509.X509Certificate;

import java.util.Collection;

/**
 * Holds CertInfo objects for certificates found in a list of CertStores and creates CertInfos and
 * CertIssuers for callers. CertInfoImpl relies on getCertInfoBySubjectDN to find candidate issuers
 * by subject name, and on createCertIssuer to wrap each one. Because the interface extends
 * Observer, an implementation also receives observer notifications. removeCertStore(int) may
 * return null for a valid but empty slot, and callers have to check for that.
 * getWriteableCertStore falls back to the first store when none is writeable, so a non-null result
 * does not prove the store is writeable. hasWriteableCertStore answers that.
 */
public interface CertInfoStore
    extends Observer {

  /**
   * Returns the CertInfo instance specified by the CertId instance given.
   *
   * @return either an instance of CertInfo or null, if no CertInfo object associated with the given
   *         CertId could be found.
   */
  public CertInfo getCertInfo(CertId certId, TransactionId transactionId);

  /**
   * Retrieves all CertInfo instances whose Subject DN is equal to the given Name
   *
   * @param subjectDN
   * @param searchCertStores
   * @param transactionId
   */
  public CertInfo[] getCertInfoBySubjectDN(Name subjectDN,
                                           boolean searchCertStores,
                                           TransactionId transactionId);

  /**
   * This methods returns the set of CertStore instances for this CertInfoStore instance.
   *
   * @return A Collection of CertStore instances.
   */
  public Collection getCertStores(TransactionId transactionId);

  /**
   * Retrieves the first certstore marked as writeable. If none of the certstores are marked as
   * writeable, the first certstore in the internal list is returned.
   *
   * @param transactionId
   */
  public CertStore getWriteableCertStore(TransactionId transactionId);

  /**
   * Adds the given CertStore instance to this CertInfoStore instance.
   *
   * @param certStore
   * @param transactionId
   */
  public void addCertStore(CertStore certStore, TransactionId transactionId);

  /**
   * Creates a new CertInfo for the given certificate.
   *
   * @param cert
   * @param transactionId
   * @throws CertInfoStoreException
   */
  public CertInfo createCertInfo(X509Certificate cert, TransactionId transactionId)
      throws CertInfoStoreException;

  /**
   * Creates a new CertInfo for the given certificate held by the given store.
   *
   * @param store whether the certificate is written into the store or only cached
   */
  public CertInfo createCertInfo(X509Certificate cert, CertStore cs, boolean store,
      TransactionId transactionId) throws CertInfoStoreException;

  /**
   * Creates a new certIssuer
   *
   * @param certInfo
   * @param depth
   * @param transactionId
   */
  public CertIssuer createCertIssuer(CertInfo certInfo, int depth, TransactionId transactionId);

  /**
   * Creates a chain of CertInfos
   *
   * @param certs
   * @param transactionId
   */
  public CertInfo[] createCertInfoChain(X509Certificate[] certs, TransactionId transactionId)
      throws CertInfoStoreException;

  /**
   * Checks, if there is a writeable certstore available.
   *
   * @return true if at least one of the certstores in the current CertInfoStore is writeable.
   *         Otherwise false is returned.
   */
  public boolean hasWriteableCertStore(TransactionId transactionId);

  /**
   * Removes the given CertStore instance from the list of referenced CertStore instances.
   *
   * @return true if the CertStore instance existed in this CertInfoStore before, false if the
   *         CertStore instance did not exist in this CertInfoStore instance before or if the
   *         CertStore instance could not be removed.
   */
  public boolean removeCertStore(CertStore certStore, TransactionId transactionId);

  /**
   * Removes the CertStore instance specified by the index provided from the list of referenced
   * CertStore instances.
   *
   * @param index
   * @return The CertStore instance, that was previously stored at the given index. No CertStore
   *         instance must be stored at the specified index, but, nevertheless, the n will still be
   *         returned as well, if a valid index is specified as the parameter. The caller of this
   *         method will have to check if there is a previous CertStore instance saved at the given
   *         index. This method will not throw an exception if the given index does not correspond
   *         to a CertStore instance.
   */
  public CertStore removeCertStore(int index, TransactionId transactionId);

  /**
   * Resets the CertInfoStore instance.
   */
  public void reset(TransactionId transactionId);

}
