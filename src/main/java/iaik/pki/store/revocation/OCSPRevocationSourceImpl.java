/*
 * Wraps one OCSP response as a revocation source of type "ocsp" and pulls from it the fields the
 * store uses to judge freshness. The response comes in through readFrom, which parses a stream, or
 * through setOCSPResponse, which takes a parsed object. Both store the response and then call
 * init. init accepts only a successful basic response, picks one single response, and derives
 * nextUpdate, thisUpdate, the life cycle time and the archive cutoff. setReqCert has to be called
 * before the response is supplied, because it decides which single response init picks.
 */
package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.utils.CryptoUtils;
import iaik.utils.Util;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.OCSPException;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ReqCert;
import iaik.x509.ocsp.Response;
import iaik.x509.ocsp.SingleResponse;
import iaik.x509.ocsp.extensions.ArchiveCutoff;

import java.io.InputStream;
import java.util.Date;

class OCSPRevocationSourceImpl extends AbstractRevocationSource
    implements
      OCSPRevocationSource
{

  /**
   * Assigned by readFrom or setOCSPResponse before init runs, so it keeps the response even when
   * init then rejects it.
   */
  protected OCSPResponse ocsp_;

  protected BasicOCSPResponse basicResponse_;

  /**
   * The single response that init selected: the one matching reqCert_ if set, otherwise the first
   * in the basic response.
   */
  protected SingleResponse singleResponse_;

  /**
   * Read only inside init, so setting it after the response has been read has no effect until the
   * next readFrom or setOCSPResponse.
   */
  protected ReqCert reqCert_;

  protected Date nextUpdate_ = null;

  /**
   * Taken from the single response's extension first and from the basic response's extension
   * second; stays null if neither is present or readable.
   */
  protected Date archiveCutoff_;

  public OCSPRevocationSourceImpl(String uri)
  {
    super("ocsp", uri);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#getOCSPResponse()
   */
  public OCSPResponse getOCSPResponse()
  {
    return ocsp_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSource#toByteArray()
   */
  public byte[] toByteArray() throws RevocationStoreException
  {
    // Until a response has been read or set there is nothing to encode.
    if (ocsp_ == null) {
      throw new RevocationStoreException("OCSP not yet read",
                                         null,
                                         getClass().getName() + ":1");
    }

    return ocsp_.getEncoded();
  }

  // throws RevocationStoreException
  protected void init(TransactionId tid) throws RevocationStoreException
  {
    // Status 0 is the OCSP "successful" status; any other status only has its code and name logged
    // before the exception at the end.
    if (ocsp_.getResponseStatus() == 0) {
      Response response;

      response = ocsp_.getResponse();

      log_.info(tid, "OCSP response successfully received", null);

      // Only basic OCSP responses carry the single responses and dates used below, so any other
      // response type is rejected.
      if (!response.getResponseType().equals(BasicOCSPResponse.responseType)) {
        log_.error(tid,
                   "Cannot handle this ocsp response type "
                       + response.getResponseType(),
                   null);
        throw new RevocationStoreException("Unknown ocsp response type: "
                                               + response.getResponseType(),
                                           null,
                                           getClass().getName() + ":4");
      }

      basicResponse_ = (BasicOCSPResponse) response;

      SingleResponse singleResp = null;
      // With a requested certificate, the matching single response is looked up, and a lookup
      // failure becomes a store exception.
      if (reqCert_ != null) {
        try {
          singleResp = basicResponse_.getSingleResponse(reqCert_);
          singleResponse_ = singleResp;
        } catch (OCSPException e) {
          log_.error(tid,
                     "Could not extract single response from ocsp response.",
                     e);
          throw new RevocationStoreException("Could not extract single response from ocsp response",
                                             null,
                                             getClass().getName() + ":1");
        }
      } else {
        // Without a requested certificate there is no way to match, so the first single response
        // is taken.
        SingleResponse[] responses = basicResponse_.getSingleResponses();
        // TODO try to find the right response
        singleResp = responses[0];
        singleResponse_ = singleResp;
      }

      try {
        // A malformed archive-cutoff extension is treated the same as a missing one, so a bad
        // extension cannot abort init.
        archiveCutoff_ = singleResp.getArchiveCutoff();
      } catch (X509ExtensionInitException e) {
        archiveCutoff_ = null;
      }
      if (archiveCutoff_ == null) {
        // try basicOCSP archive-cutoff
        try {
          ArchiveCutoff archiveCutoffExt = (ArchiveCutoff) basicResponse_.getExtension(ArchiveCutoff.oid);
          if (archiveCutoffExt != null) {
            archiveCutoff_ = archiveCutoffExt.getCutoffTime();
          }
        } catch (X509ExtensionInitException e) {
          archiveCutoff_ = null;
        }
      }

      nextUpdate_ = singleResp.getNextUpdate();
      // The source time is the producedAt time of the whole basic response, not the thisUpdate of
      // the single response.
      thisUpdate_ = basicResponse_.getProducedAt();

      // -1 marks "no nextUpdate, life cycle unknown"; for example, a nextUpdate two hours after
      // producedAt gives 7,200,000 ms.
      if (nextUpdate_ == null) {
        lifeCycleTime_ = -1L;
      } else {
        lifeCycleTime_ = nextUpdate_.getTime() - thisUpdate_.getTime();
      }
    } else {
      log_.error(tid,
                 "Got the following ocsp response status: "
                     + ocsp_.getResponseStatus() + " ("
                     + ocsp_.getResponseStatusName() + ")",
                 null);
      throw new RevocationStoreException("Could not get a successfull ocsp response",
                                         null,
                                         getClass().getName() + ":3");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSource#readFrom(java.io.InputStream,
   *      iaik.logging.TransactionId)
   */
  public void readFrom(InputStream is, TransactionId tid)
      throws RevocationStoreException
  {
    try {
      // Any parsing failure is wrapped, and init is then never reached.
      ocsp_ = new OCSPResponse(is);
    } catch (Exception e) {
      throw new RevocationStoreException("Error creating ocsp response",
                                         e,
                                         getClass().getName() + ":2");
    }

    init(tid);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#getBasicResponse()
   */
  public BasicOCSPResponse getBasicResponse()
  {
    return basicResponse_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#getSingleResponse()
   */
  public SingleResponse getSingleResponse()
  {
    return singleResponse_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#setReqCert(iaik.x509.ocsp.ReqCert)
   */
  public void setReqCert(ReqCert reqCert)
  {
    reqCert_ = reqCert;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#setOCSPResponse(iaik.x509.ocsp.OCSPResponse,
   *      iaik.logging.TransactionId)
   */
  public void setOCSPResponse(OCSPResponse response, TransactionId tid)
      throws RevocationStoreException
  {
    if (response == null) {
      throw new NullPointerException("OCSP response must not be set to null");
    }
    ocsp_ = response;

    init(tid);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#getNextUpdate()
   */
  public Date getNextUpdate()
  {
    return nextUpdate_;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.OCSPRevocationSource#getArchiveCutoff()
   */
  public Date getArchiveCutoff()
  {
    return archiveCutoff_;
  }

  public int hashCode()
  {
    // Hashes the DER encoding, which keeps it consistent with equals comparing encodings.
    return Util.calculateHashCode(ocsp_.getEncoded());
  }

  public boolean equals(Object other)
  {
    if (!super.equals(other)) {
      return false;
    }

    if (!(other instanceof OCSPRevocationSourceImpl)) {
      return false;
    }

    OCSPRevocationSourceImpl ocspRevocationSource = (OCSPRevocationSourceImpl) other;

    // Two sources are equal only if the superclass agrees and both responses encode to the same
    // bytes.
    if (!CryptoUtils.equalsBlock(ocsp_.getEncoded(),
                                 ocspRevocationSource.getOCSPResponse()
                                     .getEncoded())) {
      return false;
    }

    return true;
  }

}
