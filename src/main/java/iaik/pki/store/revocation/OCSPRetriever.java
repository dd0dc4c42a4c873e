package iaik.pki.store.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.utils.URLDecoder;
import iaik.pki.utils.URLEncoder;
import iaik.x509.ocsp.OCSPRequest;
import iaik.x509.ocsp.net.HttpOCSPRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * The general retriever class of a {@link iaik.pki.store.revocation.RevocationInfoRetriever}. This retriever expects
 * the {@link iaik.pki.store.revocation.RevocationSource} and the ocsp request as parameters. 
 * It uses the ocsp request to send it to the urls of the given ocsp revocation source. 
 * If retrieval was successfull, the retriever will fill the ocsp revocation source with 
 * the received ocsp reesponse.
 * 
 *
 */
public class OCSPRetriever implements RevocationInfoRetriever {

  /////////////////////////////////////////////////////////////////////////////
  //                        Data members
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Logging and tracing object.
   */
  protected static Log log_ = LogFactory.getLog("pki");


  /////////////////////////////////////////////////////////////////////////////
  //                        Constructors
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor - creates a revocation retriever.
   */
  public OCSPRetriever() {
  }


  /////////////////////////////////////////////////////////////////////////////
  //                        Interface implementation
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @see iaik.pki.store.revocation.RevocationInfoRetriever#update(iaik.pki.store.revocation.RevocationSource, java.util.Collection, iaik.logging.TransactionId)
   */
  public void update(RevocationSource source, Collection supplementalRequestData, TransactionId tid) throws RevocationStoreException {

    if (source == null) {
      throw new NullPointerException("RevocationSource parameter mustn't be null");
    }

    if (supplementalRequestData == null) {
      throw new NullPointerException("Supplemental request data needed of ocsp request");
    }

    OCSPRequest request = null;

    // use the first ocsp request found
    Iterator iterator = supplementalRequestData.iterator();
    // Only the first OCSPRequest counts; elements of other types are skipped silently.
    Object tmpObj;
    while (iterator.hasNext()) {
      tmpObj = iterator.next();
      if (tmpObj instanceof OCSPRequest) {
        request = (OCSPRequest) tmpObj;
        break;
      }
    }
    if (request == null) {
      throw new RevocationStoreException("SupplementalRequestData must contain an OCSP Request", null, getClass().getName() + ":1");
    }

    InputStream ocspInputStream = null;
    String uri = source.getUri();
    try {
      log_.info(tid, "Sending ocsp request to: " + uri, null);
      log_.debug(tid, "(ocsp request: " + request.toString(true) + ")", null);
      // A source that isn't an OCSPRevocationSource fails here with ClassCastException, which the
      // catch below handles like any other failure.
      OCSPRevocationSource ocspSource = (OCSPRevocationSource) source;
      // The ReqCert of the first request entry must be set before setOCSPResponse, because init
      // uses it to select the single response.
      ocspSource.setReqCert(request.getRequestList()[0].getReqCert());

      URL responderURL = new URL(uri);

      // Only plain "http" is posted. Every other scheme, including https, goes through
      // URL.openStream below.
      if (responderURL.getProtocol().equalsIgnoreCase("http")){
        HttpOCSPRequest httpOCSPRequest = new HttpOCSPRequest(responderURL);
        int responseCode = httpOCSPRequest.postRequest(request);
        	        
        // Integer division accepts codes 200 to 399: 200/200 = 1 and 399/200 = 1, while 199 gives
        // 0 and 400 gives 2.
        if (responseCode / 200 == 1) {
          ((OCSPRevocationSource)source).setOCSPResponse(httpOCSPRequest.getOCSPResponse(), tid);
          source.setDownloadTime(new Date());
        } else {
          log_.error(tid, "Error connecting to " + responderURL, null);
          log_.error(tid, "ResponseMessage: "+httpOCSPRequest.getResponseMessage(), null);
          throw new RevocationStoreException("Cannot connect to OCSP responder", null, getClass().getName() + ":5");
        }
      } else {
        log_.warn(tid, "Unsupported ocsp protocol (trying anyway) " + responderURL.getProtocol(), null);
        // The finally block closes this stream, also when readFrom throws.
        ocspInputStream = responderURL.openStream();
        source.readFrom(ocspInputStream, tid);
        source.setDownloadTime(new Date(RevocationSourceStoreImpl.getCurrentDate().getTime()));
      }
    } catch (Exception e) {
      // If there is something wrong with the uri, it may contain non-utf-8-encoded characters. 
      // We try replacing these with the utf-8-encoded representations.
      String tmpURI = null;
      boolean error = false;
      // A retry happens only when UTF-8 decoding throws and both the ISO-8859-1 decode and the
      // UTF-8 re-encode succeed. A URI that decodes as UTF-8 ends in the error branch.
      try {
        // assuming the uri is of UTF-8 encoding
        tmpURI = URLDecoder.decodeUTF8(uri);
        error = true;
      } catch (java.io.IOException ioe) {
        try {
          /* obviously the uri is not encoded properly in UTF-8, we try ISO-8859-1 */
          log_.info(tid, "Invalid UTF-8 encoding of responder url. Trying to decode ISO-8859-1 ...", null);
          tmpURI = URLDecoder.decodeISO8859_1(uri);
          log_.info(tid, "URL successfully decoded, now encoding UTF-8 ...", null);
          tmpURI = URLEncoder.encode(tmpURI,"utf-8");
        } catch (Exception ioex) {
          error = true;
        }
      }
      if (error) {
        log_.info(tid, "Cannot access ocsp responder", null);
        throw new RevocationStoreException("Cannot access ocsp responder.", null, getClass().getName() + ":2");
      }
      else {
        // retry.
        log_.info(tid, "Trying to access responder again ...", null);
        ((iaik.pki.store.revocation.AbstractRevocationSource)source).setURI(tmpURI);
        // setURI changes the source permanently, and the recursive call repeats the whole update
        // with the re-encoded URI, including the request search.
        update(source, supplementalRequestData, tid);
      }
    } finally {
      // This runs only after any recursive retry has returned.
      try {
        if (ocspInputStream != null) {
          ocspInputStream.close();
        }
      }
      catch (IOException io) {
        // cannot do anything - stream is dead.
      };
    }
  }
}
