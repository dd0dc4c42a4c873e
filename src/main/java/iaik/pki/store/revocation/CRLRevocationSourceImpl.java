package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509CRL;

import java.io.InputStream;
import java.security.cert.CRLException;
import java.util.Date;

/**
 * Implementation of a {@link iaik.pki.store.revocation.RevocationSource}. Carries
 * the method to retrieve a certificate revocation list from an external location.
 *
 */
class CRLRevocationSourceImpl extends AbstractRevocationSource implements CRLRevocationSource {


  /////////////////////////////////////////////////////////////////////////////
  //                Constants
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Conversion factor from milliseconds to days.
   */
  static final long FACTOR = 24*60*60*1000;


  /////////////////////////////////////////////////////////////////////////////
  //                Data members
  ////////////////////////////////////////////////////////////////////////////

  /**
   * The certificate revocation list itself.
   */
  protected X509CRL crl_;


  /**
   * The next update time as defined in the certificate revocation list or
   * null, if not present.
   */
  protected Date nextUpdate_;

  /**
   * The cutoff date until which authenticity has to be assumed valid. If 
   * not known, it is initialized with -2. If -1, authenticity
   * has to be assumed valid until revoked.
   */
  protected long archiveCutoffTime_ = -2L;

  /////////////////////////////////////////////////////////////////////////////
  //                Constructors
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor.
   * @param uri the URi of the revocation location.
   */
  public CRLRevocationSourceImpl(String uri) {
    // The type "crl" is the key RevocationFactory uses both to create this class and to register
    // CRLRetriever, so the two strings must stay equal.
    super("crl", uri);
  }


  /////////////////////////////////////////////////////////////////////////////
  //                Interface implementation
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @see iaik.pki.store.revocation.CRLRevocationSource#getCRL()
   */
  public X509CRL getCRL() {
    return crl_;
  }


  /**
   * @see iaik.pki.store.revocation.RevocationSource#getNextUpdate()
   */
  public Date getNextUpdate() {
    return nextUpdate_;
  }


  /**
   * @see iaik.pki.store.revocation.CRLRevocationSource#getCrlArchiveCutoffTime()
   */
  public long getCrlArchiveCutoffTime() {
    return archiveCutoffTime_;
  }


  /**
   * @see iaik.pki.store.revocation.RevocationSource#toByteArray()
   */
  public byte[] toByteArray() throws RevocationStoreException {

    // toByteArray works only after readFrom or setCRL has stored a crl.
    if (crl_ == null) {
      throw new RevocationStoreException("Crl not yet read", null, getClass().getName() + ":1");
    }
    try {
      return crl_.getEncoded();
    } catch (CRLException e) {
      throw new RevocationStoreException("Can't encode crl", e, getClass().getName() + ":2");
    }
  }


  /////////////////////////////////////////////////////////////////////////////
  //                Overwritten AbstractRevocationSource methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Initializes the life cycle values and sets content specific informations.
   *
   * @param tid the id of the current transaction
   * @throws RevocationStoreException
   */
  protected void init(TransactionId tid) throws RevocationStoreException {

    // Callers assign crl_ before calling init, which dereferences it directly.
    nextUpdate_ = crl_.getNextUpdate();
    thisUpdate_ = crl_.getThisUpdate();
    if (nextUpdate_ == null) {
      // -1 marks an unknown life cycle because the crl has no nextUpdate. Otherwise the span is in
      // milliseconds: a nextUpdate seven days after thisUpdate gives 604800000.
      lifeCycleTime_ = -1;
    } else {
      lifeCycleTime_ = nextUpdate_.getTime()-thisUpdate_.getTime();
    }

    log_.debug(tid, "Read new crl, nextUpdate " + nextUpdate_, null);
  }


  /**
   * @see iaik.pki.store.revocation.RevocationSource#readFrom(java.io.InputStream, iaik.logging.TransactionId)
   */
  public void readFrom(InputStream is, TransactionId tid) throws RevocationStoreException {

    try {
      // Any failure, whether in parsing or inside init, surfaces as RevocationStoreException with
      // the ":3" code and the cause attached.
      crl_ = new X509CRL(is);
      init(tid);
    } catch (Exception e) {
      throw new RevocationStoreException("Can't load crl from stream", e, getClass().getName() + ":3");
    }
  }


  /////////////////////////////////////////////////////////////////////////////
  //                Own methods
  ////////////////////////////////////////////////////////////////////////////


  /**
   * Sets an initial value for the certificate revocation list.
   * @param crl
   * @throws RevocationStoreException
   */
  public void setCRL(X509CRL crl, TransactionId tid) throws RevocationStoreException {

    // Rejecting null here keeps init from failing on a missing crl.
    if (crl == null) {
      throw new NullPointerException("crl must not be null");
    }
    crl_ = crl;
    init(tid);
  }


  /**
   * Sets the crl archive cutoff time.
   * 
   * @param crlRetentionInterval the time (number of days) to store crl; a negative value means forever,
   * 0 means no extension of the archive cutoff. If null, 0 is used.
   */
  void setCRLArchiveCutoffTime(Integer crlRetentionInterval, TransactionId tid) {

    // Possible results are 0 for no extension, -1 to keep forever, and a positive cutoff in epoch
    // milliseconds. The initial -2 remains only if this method is never called.
    if (crlRetentionInterval == null) {
      // if no value is set, do not extend any archive cutoff dates
      archiveCutoffTime_ = 0;
    }
    else {
    	int interval = crlRetentionInterval.intValue();
    	
    	if (interval == 0) {
      	// if zero, do not extend any archive cutoff dates
    		archiveCutoffTime_ = 0;  		
    	}
    	else if (interval < 0) {
        //if negative, retain indefinitely    		
      	archiveCutoffTime_ = -1;
      }
      else {
        long time = 0;
        
        // FACTOR widens interval to long, so 30 days gives 30 * 86400000 = 2592000000 ms without
        // int overflow.
        if (thisUpdate_ != null) {
        	// if there's a thisUpdate value, set archiveCutoffTime_ to point to (thisUpdate_ - [retention_interval] days)
          time = thisUpdate_.getTime() - interval*FACTOR;
        } else if (crl_ != null) {
        	// Falls back to the crl's own thisUpdate when thisUpdate_ is unset but a crl is
        	// present.
        	time = crl_.getThisUpdate().getTime() - interval*FACTOR;
        } else {
        	// With neither value, time stays 0, which gives the same result as "no extension".
        	time = 0;
        	log_.error(tid, "Could not set crl retention time - revocation source has not yet been initialized.", null);
        }
        
        // Only -1 and -2 are meaningful negative values, so any other negative result is folded
        // into -1.
        if (time < 0) {
          // this cannot make any sense --> retain indefinitely
          time = -1;
        }
        
        archiveCutoffTime_ = time;
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  //                Standard methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Requires a crl to be set; with crl_ null this throws NullPointerException. This matches
    // equals, which also compares crl_.
    return crl_.hashCode();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object other) {

    if (!super.equals(other)) {
      return false;
    }

    if (!(other instanceof CRLRevocationSourceImpl)) {
      return false;
    }

    CRLRevocationSourceImpl crlRevocationSource = (CRLRevocationSourceImpl) other;
    if (!crl_.equals(crlRevocationSource.getCRL())) {
      return false;
    }

    return true;
  }
}
