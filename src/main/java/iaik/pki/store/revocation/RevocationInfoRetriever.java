package iaik.pki.store.revocation;

import iaik.logging.TransactionId;

import java.util.Collection;

/**
 * Fills a revocation source with the revocation information downloaded from its URI.
 */
public interface RevocationInfoRetriever {

  /**
   * Downloads the revocation information of the source and reads it into the source.
   *
   * @param source the source to fill; its URI names the location
   * @param supplementalRequestData data the request needs, e.g. the OCSP request
   * @param tid the transaction id used for logging
   * @throws RevocationStoreException if the information cannot be downloaded or read
   */
  public void update(RevocationSource source, Collection supplementalRequestData,
      TransactionId tid) throws RevocationStoreException;
}
