package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.util.Date;

/**
 * This interface represents a location to retrieve certificate revocation list information or
 * ocsp responses.
 * Instances of <code>RevocationSource</code> should be obtained at the <code>RevocationSourceStore</code>
 * using the <code>createRevocationSource</code> method.
 *
 *
 */
public interface RevocationSource {


  /**
   * Returns the type of the revocation source - expected is crl or ocsp.
   * @return revocation type of this revocation source.
   */
  String getType();


  /**
   * Returns the uri's pointing to the certificate revocation list location.
   * @return the uri of this revocation source
   */
  String getUri();


  /**
   * Returns the time when this revocation data was retrieved for the first time.
   * If not null, this value is used in also during revocation status checking as
   * the retrieved revoation data is assumed to be still valid. If null, the
   * next revocation update time should be assumed to be the beginning. In case,
   * also no next update is known, null may be returned (thread might be informed
   * on next first use).
   * @return Date the time when this source was created (retrieved revocation data)
   */
  Date getTime();


  /**
   * Returns the life cycle time of this revocation source specified withthe values given
   * by thisUpdate and nextUpdate values.
   * @return long the lifecycle of this revocation source in milliseconds.
   */
  long getLifeCycleTime();


  /**
   * Returns the next data of a pending certificate revocation list update.
   * @return Date the date of the next update or null if not specified.
   */
  Date getNextUpdate();


  /**
   * Returns the time of download of the revocation object (crl or ocsp response) of
   * this revocation souce by the revocation source store retriever. If not updated,
   * this value equals <code>getTime</code> method. After an update is performed,
   * the getTime value is set to the time of the ds:thisUpdate field (where null
   * might occur) and the dowanload time might be accessed by this method to give
   * access to the real time of retrieval.
   * @return Date the time when the underlying crl or ocsp response was downloaded
   * by the revocation source store.
   */
  Date getDownloadTime();


  /**
   * Sets the download time to the retriever invokes this method.
   * @param downloadTime the time when the crl/ocsp was downloaded.
   */
  void setDownloadTime(Date downloadTime);


  /**
   * Returns the revocation source issuer in case this is of ocsp delegation type. If this
   * revocation source stems from a crl, it returns always null.
   * @return X509Certificate the certificate containing the revocation source issuer name
   */
  X509Certificate getIssuer();


  /**
   * Sets the revocation source issuer in case this is of ocsp delegation type. If this
   * revocation source stems from a crl, it is recommended to set it to null. In case of an ocsp
   * the issuer of the single response has to be set if not the issuer of the ocsp response matches
   * the issuer of the to be checked certificate.
   * @param issuer the issuer to be used for extracting the revocation source to check the certificate.
   */
  void setIssuer(X509Certificate issuer);


  /**
   * Returns the revocation source as encoded byte array, i.e. as stored at source location and identified
   * by the uri (crl or ocsp response).
   * @return the byte array of the revocation resource
   * @throws RevocationStoreException (only if the revocation source archive method is called without
   * a data being retrieved before)
   */
  byte[] toByteArray() throws RevocationStoreException;


  /**
   * Initializes the revocation source from the data available at the specified
   * input stream. The input stream is expected to carry the relevant DER
   * encoded revocation information.
   *
   * @param inputStream the stream from which to read the data
   * @param tid the id of the current transaction
   * @throws RevocationStoreException
   */
  void readFrom(InputStream inputStream, TransactionId tid) throws RevocationStoreException;


}
