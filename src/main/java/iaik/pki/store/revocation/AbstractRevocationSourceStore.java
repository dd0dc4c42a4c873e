package iaik.pki.store.revocation;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.utils.RFC2253NameParserException;

import java.util.Date;
import java.util.GregorianCalendar;

public abstract class AbstractRevocationSourceStore
    implements RevocationSourceStore {

  /**
   * Use this key to configure the interval (in milliseconds) for comparing two dates with respect
   * to equality.
   */
  public final static String TIME_TOLERANCE_KEY = "AbstractRevocationSourceStore.TimeTolerance";

  /*
   * Logger
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Default tolerance in milliseconds
   */
  protected static final long DEFAULT_TOLERANCE = 10 * 1000;

  /**
   * We need some conservative way of comparing two dates with respect to equality...
   */
  protected static long TOLERANCE = DEFAULT_TOLERANCE;

  /** Shared date instance holding the current time */
  protected static Date currentDate_ = new Date();

  /**
   * The revocation configuration of this store
   */
  protected RevocationConfiguration config_;

  // read the value at class loading time...
  static {
    // Read once, when the class is loaded. A property changed later has no effect until the class
    // is loaded again.
    TOLERANCE = Configurator.getPKIPropertyAsLong(TIME_TOLERANCE_KEY,
                                                  DEFAULT_TOLERANCE);
  }

  /**
   * @see iaik.pki.revocation.RevocationConfigurable#configure(RevocationConfiguration)
   */
  public synchronized void configure(RevocationConfiguration config)
    throws RevocationStoreException {
    if (config == null) {
      throw new NullPointerException("Revocationconfig must not be null");
    }
    // Configuration is allowed only once. A second call throws, even if it passes the same
    // configuration.
    if (config_ == null) {
      config_ = config;
    }
    else {
      throw new RevocationStoreException("Revocation store already configured",
                                         null,
                                         this.getClass().getName() + ":5");
    }
  }

  /**
   * Seems we need a way to supply the current time as quickly as possible...
   *
   * @return the shared Date object, set to the current time
   */
  protected static synchronized Date getCurrentDate() {
    // Every caller receives the same Date instance, and the next call overwrites it. Callers must
    // copy the value if they need to keep it.
    currentDate_.setTime(System.currentTimeMillis());
    return currentDate_;
  }

  /**
   * Compares two Date objects with respect to the time returns 0, if the two input dates represent
   * the same date (allowing difference of milliseconds for equality). returns 1, if d1 > d2 returns
   * -1, if d1 < d2
   *
   * @param d1
   * @param d2
   */
  protected static int compareDates(Date d1, Date d2) {
    if (d1 == null) {
      throw new NullPointerException("Argument \"d1\" must not be null.");
    }
    if (d2 == null) {
      throw new NullPointerException("Argument \"d2\" must not be null.");
    }
    return compareDates(d1.getTime(), d2.getTime());
  }

  /**
   * Compares two times given in milliseconds, with the same tolerance as above.
   *
   * @param d1
   * @param d2
   */
  protected static int compareDates(long d1, long d2) {
    // With the default tolerance of 10000 ms, d1=20000 and d2=12000 give a diff of 8000, which
    // compares as equal (0). d1=20000 and d2=5000 give a diff of 15000 and return 1.
    long diff = d1 - d2;
    if (Math.abs(diff) <= TOLERANCE) {
      return 0;
    }
    else if (diff > 0) {
      return 1;
    }
    else {
      return -1;
    }
  }

  /**
   * Internal checking, if a RevocationSource is acceptable for a given <code>Certificate</code>
   * at the time atTime, expirationDate yielded from notAfter of concerned certificate
   *
   * @param revocationSource
   *          The RevocationSource to check...
   * @param atTime
   * @param expirationDate
   * @return boolean to control the caching mechanism.
   */
  protected boolean acceptRevocationSource(RevocationSource revocationSource,
                                           Date atTime,
                                           Date
                                           expirationDate, // notAfter
                                           TransactionId tid) {

    // The source must carry a thisUpdate or producedAt time. A null value throws here.
    Date issuingDate = revocationSource.getTime();
    long referenceDate = issuingDate.getTime();

    // first reference date no: when should the revocation info ideally be available?
    // if there is no reference date (which can be configured as a life_cycle_time from issuingDate),
    // we assume that it should be available at "all time"
    Date currentDate = getCurrentDate();
    // second reference date: until when should the revocation info be available?
    // determine the cutoff time for CRLs and OCSP responses as well
    boolean checkCertExpiration = true;
    if (revocationSource.getType().equals("crl")) {
      // evaluate CRL life cycle time
      long lifeCycleTime = revocationSource.getLifeCycleTime();
      // The lifecycle time moves the reference date earlier. For example, issued at 100000 with a
      // lifecycle of 30000 gives a reference date of 70000. A value of 0 or less leaves the date
      // unchanged.
      referenceDate = (lifeCycleTime > 0) ? referenceDate -= lifeCycleTime : referenceDate;
      // check crl archive cutoff time, see if current
      if (compareDates(currentDate, expirationDate) > 0) {
        CRLRevocationSource crlRevocationSource = (CRLRevocationSource)revocationSource;
        long crlArchiveCutoffTime = crlRevocationSource.getCrlArchiveCutoffTime();
        // -2: not configured yet, we have to read the configuration...
        if (crlArchiveCutoffTime == -2L) {
          setCrlArchiveCutoffTime(crlRevocationSource, tid);
          crlArchiveCutoffTime = crlRevocationSource.getCrlArchiveCutoffTime();
        }
        if (crlArchiveCutoffTime == -1L) {
          log_.debug(tid, "Expired certs are never removed from crl.", null);
          // skip the certificate expiration check
          checkCertExpiration = false;
        }
        else if (crlArchiveCutoffTime > 0) {
          // we change the reference date to the crl archive cutoff time and do the check if this
          // crl was valid before the crl archive cutoff time
          // better safe than sorry, we cannot check if the certificate in question was
          // actually revoked before or after the cutoff period, so just treat the crl as
          // being the CompleteCRL.
          if (log_.isDebugEnabled()) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTimeInMillis(crlArchiveCutoffTime);
            log_.debug(tid, "Revoked certificates expired before " + cal.getTime() + 
                            " maybe have been removed from crl.", null);
          }
          // set reference time to crl archive cutoff time
          referenceDate = crlArchiveCutoffTime;
        }
      }
    }
    else if (revocationSource.getType().equals("ocsp")) {
      Date archiveCutoff = ((OCSPRevocationSource)revocationSource).getArchiveCutoff();
      if (archiveCutoff != null) {
        log_.debug(tid,
                   "Archive Cutoff date included in OCSP response: "
                       + archiveCutoff +
                   ".",
                   null);
        referenceDate = archiveCutoff.getTime();
      }
    }
    // Rejects the source when the certificate expired more than TOLERANCE before the reference
    // date. For example, expiry at 50000 against a reference of 70000 returns false.
    if (checkCertExpiration && compareDates(expirationDate.getTime(), referenceDate) < 0) {
      log_.info(tid,
                "Revocation info out of age (issued too long after certificate's validity period).",
                null);
      return false;
    }
    // nextUpdate is checked only when the verification time lies after the issuing date, beyond
    // the tolerance.
    if (compareDates(atTime, issuingDate) > 0) {
      // the next update field in the revocation response may specify when to expect a new
      // response
      Date nextUpdate = revocationSource.getNextUpdate();
      if (nextUpdate == null) {
        log_.warn(tid,
                  "Revocation info maybe out of date, because it does " +
                      "not contain a next update field.",
                  null);
        // A source without nextUpdate is still accepted. It only causes a warning.
        return true;
      }
      if (compareDates(nextUpdate, atTime) < 0) {
        log_.info(tid,
                  "Revocation info is out of age (next update before verification date).",
                  null);
        return false;
      }
    }
    return true;
  }

  /**
   * Sets the crl archive cutoff time from the configured crl retention interval of the crl issuer.
   *
   * @param crlRevocationSource
   * @param tid
   */
  void setCrlArchiveCutoffTime(CRLRevocationSource crlRevocationSource,
                               TransactionId tid) {
    String issuer = null;
    try {
      // The issuer's RFC 2253 string is the key for the retention lookup. If the name cannot be
      // converted, the plain name is used instead.
      issuer = ( (Name)crlRevocationSource.getCRL().getIssuerDN()).getRFC2253String();
    }
    catch (RFC2253NameParserException e) {
      issuer = ( (Name)crlRevocationSource.getCRL().getIssuerDN()).getName();
    }
    // configure must have been called first, or config_ is null here. A null interval is passed on
    // unchanged to the source.
    Integer crlRetentionInterval = config_.getCrlRetentionInterval(issuer);
    if (log_.isDebugEnabled() && crlRetentionInterval != null) {
      log_.debug(tid, "CRL retention interval is " + crlRetentionInterval + 
                      " days.", null);
    }
    // set the crl retention period acording to the configuration
    try {
      ((CRLRevocationSourceImpl)crlRevocationSource).setCRLArchiveCutoffTime(crlRetentionInterval, tid);
    }
    catch (ClassCastException e) {
      // should never happen
      log_.error(tid, "Could not set crl archive cutoff time.", null);
    }
  }
}
