package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ReqCert;

import java.util.Date;

/**
 * This interface represents a location to retrieve certificate revocation list information or
 * an ocsp response.
 * Instances of <code>RevocationSource</code> should be obtained at the <code>RevocationSourceStore</code>
 * using the <code>createRevocationSource</code> method. 
 * <p>This interface gives flexibility to support both the certificate revocation list
 * and the ocsp data model, but explicitly extends an {@link iaik.pki.store.revocation.RevocationSource RevocationSource}.
 * In general the ocsp revocation source getter methods return null, if an ocsp revocation source is
 * addressed, and the other way round.</p>
 *
 */
public interface OCSPRevocationSource extends RevocationSource {


	/**
   * Returns the ocsp response of this revocation source.
	 * @return OCSPResponse the ocsp response itself.
	 */
	OCSPResponse getOCSPResponse();


	/**
   * Sets an ocsp response to this class - allows to set an ocsp firectly
   * without using streams.
   * @param response
   * @param tid the id of the current transaction
   * @throws RevocationStoreException
   */
	void setOCSPResponse(OCSPResponse response, TransactionId tid) throws RevocationStoreException;


	/**
   * Sets the ocsp request certificate permitting to extract the single
   * ocsp response. If not set, the first basic ocsp response single response is
   * used.
   * @param reqCert
   */
	void setReqCert(ReqCert reqCert);

  /**
   * Returns the extracted basic ocsp response to permit quick access to the data
   * contained in the underlying ocsp response.
   * @return the basic ocsp response
   */
  BasicOCSPResponse getBasicResponse();

  /**
    * Returns the archive cutoff time for either the underlying certificate revocation list
    * or the corresponding ocsp response.
    * @return Date the archive cutoff time, if not set null is returned.
    */
  Date getArchiveCutoff();

}
