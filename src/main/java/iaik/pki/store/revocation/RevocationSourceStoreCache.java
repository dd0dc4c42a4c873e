/*
 * Adds per-type caching in front of another revocation source store, to which configuration,
 * archive and retriever calls are handed on. getRevocationSource serves an entry from the CRL or
 * OCSP cache when it is fresh and acceptable. Otherwise it fetches through the delegate and stores
 * any non-null result. Concurrent callers share the set of keys under download, guarded by this
 * object's monitor. A thread claims a key before fetching and releases it in a finally block with
 * notifyAll, so each key is fetched by at most one thread at a time. A type whose cache is null
 * bypasses all of this.
 */
package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.cache.Cache;
import iaik.pki.store.revocation.archive.Archive;
import iaik.x509.X509Certificate;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class RevocationSourceStoreCache extends AbstractRevocationSourceStore
{

  protected RevocationSourceStore delegate_;

  /**
   * Cache keys a thread has claimed for download; read and changed only while holding this
   * object's monitor, with waiters woken by notifyAll.
   */
  protected Set downloadInProgress_ = new HashSet();

  /**
   * A null cache for a type means results of that type are always fetched from the delegate.
   */
  protected Cache crlCache_;

  protected Cache ocspCache_;

  public RevocationSourceStoreCache(RevocationSourceStore delegate,
                                    Cache crlCache, Cache ocspCache)
  {
    super();
    if (delegate == null) {
      throw new NullPointerException("Delegate mustn't be null");
    }
    this.delegate_ = delegate;
    this.crlCache_ = crlCache;
    this.ocspCache_ = ocspCache;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSourceStore#setArchive(iaik.pki.store.revocation.archive.Archive)
   */
  public void setArchive(Archive archive)
  {
    delegate_.setArchive(archive);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSourceStore#setRetriever(iaik.pki.store.revocation.RevocationInfoRetriever,
   *      java.lang.String)
   */
  public void setRetriever(RevocationInfoRetriever retriever,
                           String revocationSourceType)
      throws RevocationStoreException
  {
    delegate_.setRetriever(retriever, revocationSourceType);
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSourceStore#getRevocationSource(java.lang.String, java.lang.String,
   *      java.util.Date, java.util.Date, long, iaik.x509.X509Certificate, java.util.Collection,
   *      iaik.logging.TransactionId)
   */
  public RevocationSource getRevocationSource(String uri, String type,
                                              Date concernedDate, Date notAfter,
                                              long age,
                                              X509Certificate cert,
                                              Collection supplementalRequestInfo,
                                              TransactionId tid)
      throws RevocationStoreException
  {
    Cache cache;
    RevocationSource revocationSource;
    Object cacheKey;

    if (uri == null) {
      throw new NullPointerException("Parameter \"uri\" must not be null");
    }
    if (concernedDate == null) {
      throw new NullPointerException("Parameter \"concernedDate\" must not be null");
    }
    if (notAfter == null) {
      throw new NullPointerException("Parameter \"notAfter\" must not be null");
    }
    if (type == null) {
      throw new NullPointerException("Parameter \"type\" must not be null");
    }

    // Types other than "crl" and "ocsp" get no cache, so they also go straight to the delegate.
    cache = getCache(type);

    if (cache == null) {
      log_.debug(tid, "Caching for " + type + " disabled", null);
      return delegate_.getRevocationSource(uri, type, concernedDate, notAfter,
                                           age, cert, supplementalRequestInfo,
                                           tid);
    }

    // CRLs are keyed by their URI and OCSP responses by the certificate, so each certificate gets
    // its own OCSP entry.
    cacheKey = createCacheKey(type, cert, uri);

    revocationSource = (RevocationSource) cache.getFromCache(cacheKey);

    if (revocationSource == null) {
      // Waits out another thread's download of the same key, then reads the cache again; the key
      // is claimed only if the entry is still missing, so a finished parallel download is reused
      // instead of repeated.
      synchronized (this) {
        while (downloadInProgress_.contains(cacheKey)) {
          try {
            wait();
          } catch (InterruptedException e) {
            // nothing
          }
        }
        revocationSource = (RevocationSource) cache.getFromCache(cacheKey);
        if (revocationSource == null) {
          downloadInProgress_.add(cacheKey);
        }
        notifyAll();
      }
    }

    // not in cache, download it
    if (revocationSource == null) {
      log_.debug(tid, "Revocation source not in cache", null);
      try {
        RevocationSource rs;

        rs = delegate_.getRevocationSource(uri, type, concernedDate, notAfter,
                                           age, cert, supplementalRequestInfo,
                                           tid);
        // A null result is not cached, so the next call tries again.
        if (rs != null) {
          cache.addToCache(cacheKey, rs);
        }

        return rs;
      } finally {
        // Releasing in finally keeps waiting threads from blocking forever when the delegate
        // throws.
        synchronized (this) {
          downloadInProgress_.remove(cacheKey);
          notifyAll();
        }
      }
    }

    // A cached entry is refreshed only if it has the requested type and new information is likely
    // to exist for the given age.
    if (revocationSource.getType().equals(type)
        && newRevocationInfoAvailable(revocationSource, age, tid)) {
      boolean claimed = false;
      // Same claim pattern: after waiting, the entry is re-read and claimed only if it is still
      // stale, since another thread may just have refreshed it; if unclaimed, the re-read entry,
      // possibly null, falls through.
      synchronized (this) {
        while (downloadInProgress_.contains(cacheKey)) {
          try {
            wait();
          } catch (InterruptedException e) {
            // nothing
          }
        }
        revocationSource = (RevocationSource) cache.getFromCache(cacheKey);
        if (revocationSource != null
            && newRevocationInfoAvailable(revocationSource, age, tid)) {
          downloadInProgress_.add(cacheKey);
          claimed = true;
        }
        notifyAll();
      }

      // maybe new revocation info available
      if (claimed) {

        log_.info(tid, "New Revocation info should exist, downloading", null);

        try {
          RevocationSource rso;

          rso = delegate_.getRevocationSource(uri, type, concernedDate,
                                              notAfter, age, cert,
                                              supplementalRequestInfo, tid);
          if (rso != null) {
            cache.addToCache(cacheKey, rso);
          }

          return rso;
        } finally {
          synchronized (this) {
            downloadInProgress_.remove(cacheKey);
            notifyAll();
          }
        }
      }
    }

    if (revocationSource != null) {

      // set download time
      if (revocationSource.getDownloadTime() == null) {
        // The download time is stamped the first time an entry is served from here without one.
        revocationSource.setDownloadTime(new Date(getCurrentDate().getTime()));
      }

      if (acceptRevocationSource(revocationSource, concernedDate, notAfter, tid)) {
        log_.debug(tid, "Returning Revocation source from cache", null);
        return revocationSource;
      }
    }

    // Last chance: after any running download finishes, the key is claimed only when the entry is
    // missing or still not acceptable; an acceptable entry is returned below without a claim.
    synchronized (this) {
      while (downloadInProgress_.contains(cacheKey)) {
        try {
          wait();
        } catch (InterruptedException e) {
          // nothing
        }
      }
      revocationSource = (RevocationSource) cache.getFromCache(cacheKey);
      if (revocationSource == null
          || !acceptRevocationSource(revocationSource,
                                     concernedDate,
                                     notAfter,
                                     tid)) {
        downloadInProgress_.add(cacheKey);
      }
      notifyAll();
    }

    if (revocationSource != null) {

      // set download time
      if (revocationSource.getDownloadTime() == null) {
        revocationSource.setDownloadTime(new Date(getCurrentDate().getTime()));
      }

      if (acceptRevocationSource(revocationSource, concernedDate, notAfter, tid)) {
        log_.debug(tid, "Returning Revocation source from cache", null);
        return revocationSource;
      }
    }

    // Reached only with the key claimed at the block above.
    try {
      RevocationSource rs;

      rs = delegate_.getRevocationSource(uri, type, concernedDate, notAfter,
                                         age, cert, supplementalRequestInfo,
                                         tid);
      if (rs != null) {
        cache.addToCache(cacheKey, rs);
      }

      return rs;
    } finally {
      synchronized (this) {
        downloadInProgress_.remove(cacheKey);
        notifyAll();
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSourceStore#configure(iaik.pki.revocation.RevocationConfiguration)
   */
  public void configure(RevocationConfiguration config)
      throws RevocationStoreException
  {
    // The cache keeps its own copy of the configuration for its acceptance checks, and the
    // delegate needs it for fetching.
    super.configure(config);

    delegate_.configure(config);
  }

  protected Cache getCache(String type)
  {
    if (type.equals("crl")) {
      return this.crlCache_;
    }

    if (type.equals("ocsp")) {
      return this.ocspCache_;
    }

    return null;
  }

  protected Object createCacheKey(String type, X509Certificate cert, String uri)
  {
    if (type.equals("crl")) {
      return uri;
    }

    if (type.equals("ocsp")) {
      return cert;
    }

    return null;
  }

  /**
   * Method to determine if maybe new revocation info is available
   * 
   * @param revocationSource
   *          current revocation source
   * @param age
   *          the maximum age of the revocation source to be accepted
   * @param tid
   *          transaction ID
   * @return true if probably new revocation info is available
   */
  protected boolean newRevocationInfoAvailable(RevocationSource revocationSource,
                                               long age, TransactionId tid)
  {

    // A negative age always asks for a fresh download.
    if (age < 0) {
      return true;
    }

    Date currentDate = RevocationSourceStoreImpl.getCurrentDate();
    Date nextUpdate = revocationSource.getNextUpdate();

    // With age 0, new information is expected once nextUpdate is missing or has been reached.
    if (age == 0) {
      if (nextUpdate == null) {
        return true;
      }
      if (RevocationSourceStoreImpl.compareDates(nextUpdate, currentDate) <= 0) {
        return true;
      }
      return false;
    }

    if (age > 0) {
      long lifeCycleTime = revocationSource.getLifeCycleTime();

      // The age and life cycle millisecond spans are wrapped in Date objects only so compareDates
      // can order them; for example, a life cycle of 24 h with age 48 h means a refresh once
      // thisUpdate plus 48 h is no later than now.
      if ((lifeCycleTime != -1)
          && (RevocationSourceStoreImpl.compareDates(new Date(age),
                                                     new Date(lifeCycleTime)) >= 0)) {
        Date thisUpdate = revocationSource.getTime();
        if (RevocationSourceStoreImpl.compareDates(new Date(thisUpdate.getTime()
                                                       + age),
                                                   currentDate) <= 0) {
          return true;
        }
      } else {
        // When the age is shorter than the life cycle or the life cycle is unknown, a refresh is
        // due once nextUpdate has passed or age has elapsed since the download time.
        if ((nextUpdate != null)
            && (RevocationSourceStoreImpl.compareDates(nextUpdate, currentDate) <= 0)) {
          return true;
        }
        if (RevocationSourceStoreImpl.compareDates(new Date(revocationSource.getDownloadTime()
                                                       .getTime()
                                                       + age),
                                                   currentDate) <= 0) {
          return true;
        }
      }
    }

    return false;
  }
}
