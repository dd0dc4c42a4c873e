package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.revocation.archive.Archive;
import iaik.x509.X509Certificate;

import java.util.Collection;
import java.util.Date;

/**
 * Hands out revocation sources (CRLs, OCSP responses) for a location, downloading them through
 * the retriever registered for their type and falling back to an archive.
 */
public interface RevocationSourceStore {

  /**
   * Sets the revocation configuration; must be called once before use.
   *
   * @param config the configuration
   * @throws RevocationStoreException if the store is already configured
   */
  public void configure(RevocationConfiguration config) throws RevocationStoreException;

  /**
   * Sets the archive that stores downloaded revocation information, or null for none.
   *
   * @param archive the archive
   */
  public void setArchive(Archive archive);

  /**
   * Registers the retriever for a revocation source type ("crl" or "ocsp").
   *
   * @param retriever the retriever
   * @param revocationSourceType the type
   * @throws RevocationStoreException if the type is unknown
   */
  public void setRetriever(RevocationInfoRetriever retriever, String revocationSourceType)
      throws RevocationStoreException;

  /**
   * Returns a revocation source of the location that is acceptable for the certificate at the
   * concerned date, or null if there is none.
   *
   * @param uri the location
   * @param type "crl" or "ocsp"
   * @param concernedDate the date the status is checked for
   * @param notAfter the end of the certificate's validity
   * @param age the maximum age of the revocation information in milliseconds
   * @param cert the certificate whose status is checked
   * @param supplementalRequestData data the request needs, e.g. the OCSP request
   * @param tid the transaction id used for logging
   * @return the revocation source or null
   * @throws RevocationStoreException if the store cannot be used
   */
  public RevocationSource getRevocationSource(String uri, String type, Date concernedDate,
      Date notAfter, long age, X509Certificate cert, Collection supplementalRequestData,
      TransactionId tid) throws RevocationStoreException;
}
