/*
 * Fetches revocation information directly, without caching, through one retriever registered per
 * source type. getRevocationSource creates a fresh source through RevocationFactory and fills it
 * with the matching retriever. If the source is accepted, it is archived and returned. If fetching
 * fails, or the source is rejected after notAfter has passed, the archive is searched instead.
 * configure must have been called before any lookup. setRetriever has to register a retriever for
 * the requested type, and an archive has to be set for the fallback to do anything.
 */
package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.pki.revocation.RevocationSourceTypes;
import iaik.pki.store.revocation.archive.Archive;
import iaik.pki.store.revocation.archive.ArchiveException;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

class RevocationSourceStoreImpl extends AbstractRevocationSourceStore
{

  protected Archive archive_;

  /**
   * Maps a source type ("crl" or "ocsp") to its retriever; a second registration for the same type
   * replaces the first.
   */
  protected Map retrievers_ = Collections.synchronizedMap(new Hashtable());

  public RevocationSourceStoreImpl()
  {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSourceStore#setArchive(iaik.pki.store.revocation.archive.Archive)
   */
  public synchronized void setArchive(Archive archive)
  {
    this.archive_ = archive;
  }

  /*
   * (non-Javadoc)
   * 
   * @see iaik.pki.store.revocation.RevocationSourceStore#setRetriever(iaik.pki.store.revocation.RevocationInfoRetriever,
   *      java.lang.String)
   */
  public synchronized void setRetriever(RevocationInfoRetriever retriever,
                                        String revocationSourceType)
      throws RevocationStoreException
  {
    if (retriever == null) {
      throw new NullPointerException("Retriever mustn't be null");
    }

    // Only the known source types can get a retriever.
    if (!RevocationSourceTypes.ALL.contains(revocationSourceType)) {
      throw new RevocationStoreException("Invalid revocation source type ("
                                             + revocationSourceType
                                             + "). Must be one of \""
                                             + "crl"
                                             + "\" or \""
                                             + "ocsp"
                                             + "\".",
                                         null,
                                         getClass().getName() + ":1");
    }

    this.retrievers_.put(revocationSourceType, retriever);
  }

  void archiveRevocationSource(String type, String uri,
                               RevocationSource revocationSource,
                               Collection supplementalData, TransactionId tid)
      throws ArchiveException
  {
    if (uri == null) {
      log_.info(tid, "Cannot archive revocation source. URI is null.", null);
      return;
    }

    // find out if source should be archived
    if (config_.archiveRevocationInfo(uri, type)) {
      // archive revocation source
      if (archive_ != null) {
        log_.info(tid, "Archiving revocation information", null);
        // Only CRLs are stored; any other type is just logged as unsupported.
        if ("crl".equals(type)) {
          try {
            archive_.add(type,
                         uri,
                         revocationSource.toByteArray(),
                         revocationSource.getTime(),
                         null,
                         tid);
          } catch (ArchiveException ax) {
            log_.error(tid,
                       "Error on adding CRL revocation source to archive",
                       ax);
          } catch (RevocationStoreException rx) {
            log_.error(tid,
                       "Error on adding CRL revocation source to archive",
                       rx);
          }
        } else {
          log_.warn(tid, "Archiving of " + type + " not supported", null);
        }
      } else {
        log_.info(tid, "No " + type + " archive available.", null);
      }
    } else {
      log_.info(tid, "Archiving disabled.", null);
    }
  }

  public RevocationSource getRevocationSource(String uri, String type,
                                              Date concernedDate, Date notAfter,
                                              long age,
                                              X509Certificate cert,
                                              Collection supplementalRequestData,
                                              TransactionId tid)
      throws RevocationStoreException
  {
    // config_ is set by configure and is needed here for the acceptance checks.
    if (config_ == null) {
      throw new RevocationStoreException("Revocation source store not yet configured",
                                         null,
                                         getClass().getName() + ":6");
    }

    if (!RevocationSourceTypes.ALL.contains(type)) {
      throw new RevocationStoreException("Unknown revocation source type "
                                             + type,
                                         null,
                                         getClass().getName() + ":7");
    }

    RevocationSource source;
    RevocationInfoRetriever retr;

    Date currentDate = getCurrentDate();
    // A concerned date in the future only produces a warning; the lookup continues.
    if (compareDates(concernedDate, currentDate) > 0) {
      log_.warn(tid,
                "Trying to download revocation information from the future (please synchronize system times)",
                null);
    }

    // Each call builds a new, empty source, so nothing is carried over between lookups.
    source = RevocationFactory.getInstance(tid).createRevocationSource(uri,
                                                                       type);

    retr = (RevocationInfoRetriever) retrievers_.get(type);

    if (retr == null) {
      throw new RevocationStoreException("Revocation Source Type " + type
                                             + "not supported",
                                         null,
                                         getClass().getName() + ":2");
    }

    try {
      // A retrieval failure is not thrown to the caller; it sends control to the archive lookup
      // below.
      retr.update(source, supplementalRequestData, tid);

      // Only accepted, freshly fetched sources are archived.
      if (acceptRevocationSource(source, concernedDate, notAfter, tid)) {
        archiveRevocationSource(type, uri, source, null, tid);

        return source;
      }

      // notAfter has not passed yet, so the archive is not consulted
      if (compareDates(currentDate, notAfter) <= 0) {
        return null;
      }

    } catch (RevocationStoreException rx) {
      log_.info(tid,
                "Cannot get revocation information from url, trying from archive",
                null);
    }

    // if there is not a valid revocation source we will try to fetch it from the archive
    log_.debug(tid, "Trying to get revocation info from archive.", null);

    // Without an archive, a failed or rejected fetch yields null.
    if (this.archive_ == null) {
      log_.info(tid, "Archiving disabled.", null);
      return null;
    }

    // The archive is searched from the certificate's notBefore up to the concerned date, so cert
    // is required on this path.
    InputStream is = this.archive_.get(type,
                                       uri,
                                       concernedDate,
                                       cert.getNotBefore(),
                                       tid);

    // Null from the archive means nothing is stored for this type, URI and date range.
    if (is == null) {
      return null;
    }

    // A parse or init failure of the archived data propagates as a store exception.
    source.readFrom(is, tid);

    // check if revocation information is accepted
    if (!acceptRevocationSource(source, concernedDate, notAfter, tid)) {
      return null;
    }

    return source;
  }
}
