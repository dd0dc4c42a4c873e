package iaik.pki.store.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.revocation.RevocationSourceTypes;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.util.Date;

/**
 * This is only an intermediate class and not for direct public use...
 */
abstract class AbstractRevocationSource
  implements RevocationSource {

  protected static Log log_ = LogFactory.getLog("pki");

  /** crl or ocsp */
  protected String type_;

  /** The issuer certificate of this revocation source */
  protected X509Certificate issuer_;

  /** The URI from where this CRL/OCSPResp originally came; if retrieved by LDAP,
  precisely to the entry in LDAP! */
  protected String uri_;

  /** The thisUpdate/producedAt date */
  protected Date thisUpdate_;

  /** The date at which this RevSource has been downloaded */
  protected Date downloadTime_ = null;

  /** The lifecycle time for crl entries */
  protected long lifeCycleTime_;

  /**
   * Creates a new AbstractRevocationSource object.
   *
   * @param type
   * @param uri
   */
  public AbstractRevocationSource(String type, String uri) {
    // The type is checked before the URI. A bad type therefore yields IllegalArgumentException
    // even when the URI is null as well.
    if (RevocationSourceTypes.ALL.contains(type)) {
      type_ = type;
      if (uri == null) {
        throw new NullPointerException("URI mustn't be null");
      }
      uri_ = uri;
    }
    else {
      throw new IllegalArgumentException("Wrong \"type\" parameter. Must be one of \"crl\" or \"ocsp\".");
    }
  }

  /**
   * @return a constant from RevocationSourceTypes, denoting the type...
   * @see RevocationSourceTypes
   */
  public String getType() {
    return type_;
  }

  /**
   * @return the URI of this source
   */
  public String getUri() {
    return uri_;
  }

  /**
   * @return the ThisUpdate Date
   * @see iaik.pki.store.revocation.RevocationSource#getTime()
   */
  public Date getTime() {
    return thisUpdate_;
  }

  /**
   * @return a byte array representation of this revocation source
   * @see RevocationSource#toByteArray()
   */
  public abstract byte[] toByteArray() throws RevocationStoreException;

  /**
   * @throws RevocationStoreException
   * @see RevocationSource#readFrom(InputStream, TransactionId)
   */
  public abstract void readFrom(InputStream input, TransactionId transactionId) throws RevocationStoreException;

  /**
   * @see iaik.pki.store.revocation.RevocationSource#getIssuer()
   */
  public X509Certificate getIssuer() {
    return issuer_;
  }

  /**
   * @param issuer the issuer certificate of the CRL/OCSP/Delta CRL response
   */
  public void setIssuer(X509Certificate issuer) {
    if (issuer == null) {
      throw new NullPointerException("Issuer certificate must not be null");
    }
    issuer_ = issuer;
  }

  /**
   * @return the downloadTime_
   */
  public Date getDownloadTime() {
    return downloadTime_;
  }

  /**
   * @return the lifeCycleTime_
   */
  public long getLifeCycleTime() {
    return lifeCycleTime_;
  }

  /**
   * @param downloadTime The downloadTime_ to set.
   */
  public void setDownloadTime(Date downloadTime) {
    downloadTime_ = downloadTime;
  }

  /**
   * @param uri
   */
  public void setURI(String uri) {
    uri_ = uri;
  }

  /**
   * @see iaik.pki.store.revocation.RevocationSource#equals(java.lang.Object)
   */
  public boolean equals(Object other) {
    // instanceof is false for null, so null is never equal to a source.
    if (!(other instanceof RevocationSource)){
      return false;
    }
    RevocationSource revocationSource = (RevocationSource)other;
    // just check the equality of all members
    if (!type_.equals(revocationSource.getType())) {
      return false;
    }
    if (issuer_ == null ? revocationSource.getIssuer() != null : !issuer_.equals(revocationSource.getIssuer())) {
      return false;
    }
    if (thisUpdate_ == null ? revocationSource.getTime() != null : !thisUpdate_.equals(revocationSource.getTime())) {
      return false;
    }
    if (!uri_.equals(revocationSource.getUri())) {
      return false;
    }
    if (lifeCycleTime_ != revocationSource.getLifeCycleTime()) {
      return false;
    }
    return true;
  }
}
