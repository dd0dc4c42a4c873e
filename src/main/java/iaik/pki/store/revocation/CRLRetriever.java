/*
 * Downloads a CRL into a given revocation source: update rejects sources not of type crl, opens a
 * stream for the source URI, lets the source parse it and records the download time. Any failure
 * is logged and rethrown as RevocationStoreException, and an opened stream is always closed.
 */
package iaik.pki.store.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.ldap.Handler;
import iaik.pki.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;

/**
 * Used to download a CRL.
 */
public class CRLRetriever
  implements RevocationInfoRetriever {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * @throws RevocationStoreException
   * @see RevocationInfoRetriever#update(RevocationSource, Collection, TransactionId)
   */
  public void update(RevocationSource source,
                     Collection supplementalRequestData,
                     TransactionId tid) throws RevocationStoreException {

    if (source == null) {
      throw new NullPointerException("RevocationSource parameter mustn't be null");
    }
    // Only CRL sources are handled; an ocsp source is rejected before any network access.
    if (!source.getType().equals("crl")) {
      throw new RevocationStoreException(source.getType() + " not supported", null,
                                         this.getClass().getName() + ":1");
    }
    InputStream crlInputStream = null;
    try {
      URL crlUrl = null;
      String uri = source.getUri();
      log_.info(tid, "Downloading crl from " + uri, null);
      try {
        crlUrl = new URL(uri);
      }
      catch (MalformedURLException mfe) {
        log_.info(tid, "No ldap handler registered, trying iaik version explicitely", null);
        // fall back to the iaik ldap protocol handler
        if (uri.toLowerCase().startsWith("ldap://")) {
          crlUrl = new URL(null, uri, new Handler());
        }
      }
      crlInputStream = Utils.openURLStream(uri, crlUrl);
      source.readFrom(crlInputStream, tid);
      // A new Date is built from the timestamp so the stored value does not alias the Date
      // returned by getCurrentDate.
      source.setDownloadTime(new Date(RevocationSourceStoreImpl.getCurrentDate().getTime()));
    }
    catch (Exception iox) {
      log_.warn(tid, "Cannot retrieve crl", iox);
      throw new RevocationStoreException("Cannot retrieve CRL from " + source.getUri(),
                                         iox, this.getClass().getName() + ":1");
    }
    finally {
      // A failure while closing is ignored so it cannot replace the result or exception of the try
      // block.
      try {
        if (crlInputStream != null) {
          crlInputStream.close();
        }
      }
      catch (IOException iox) {
        // do exactly nothing...
      }
    }
  }

}
