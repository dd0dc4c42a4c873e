package iaik.pki.store.revocation.archive;

import iaik.logging.TransactionId;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * Keeps downloaded revocation information, so that it can answer when the information cannot be
 * downloaded any more.
 */
public interface Archive {

  /**
   * Adds revocation information; an entry already there for the location and date is kept.
   *
   * @param type the revocation source type
   * @param distributionPoint the location the information was downloaded from
   * @param revocationData the encoded information
   * @param time the issuing date (thisUpdate) of the information
   * @param supplementalData further data, may be null
   * @param transactionId the transaction id used for logging
   * @throws ArchiveException if the information cannot be stored
   */
  public void add(String type, String distributionPoint, byte[] revocationData, Date time,
      Collection supplementalData, TransactionId transactionId) throws ArchiveException;

  /**
   * Returns the newest information of the location issued between notBefore and the concerned
   * date, or null if there is none.
   *
   * @param type the revocation source type
   * @param distributionPoint the location
   * @param concernedDate the latest issuing date
   * @param notBefore the earliest issuing date
   * @param transactionId the transaction id used for logging
   * @return the encoded information or null
   * @throws ArchiveException if the archive cannot be read
   */
  public InputStream get(String type, String distributionPoint, Date concernedDate,
      Date notBefore, TransactionId transactionId) throws ArchiveException;

  /**
   * @param type the revocation source type
   * @param transactionId the transaction id used for logging
   * @return the locations of which the archive holds information
   * @throws ArchiveException if the archive cannot be read
   */
  public Set getDistributionPoints(String type, TransactionId transactionId)
      throws ArchiveException;
}
