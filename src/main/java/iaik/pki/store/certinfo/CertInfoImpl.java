package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertSelectorFactory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of the iaik.pki.store.certinfo.CertInfo interface. <br>
 */
class CertInfoImpl
    implements CertInfo {

  protected static Log log_ = LogFactory.getLog("pki");

  /** The CertId of the Certificate */
  protected CertId certId_;

  /** Used to decorate the numerous implementations */
  protected CertInfo wrapped_ = null;

  /** The CertInfoStore to which this CertInfo belongs */
  protected CertInfoStore infoStore_;

  /** The CertStore to which this CertInfo belongs */
  protected CertStore store_;

  /** The IssuerDN of the Certificate */
  protected Name issuerDN_;

  /** Determines whether the certificate is self-issued or not */
  protected boolean isSelfIssued_;

  /**
   * A SoftReference to the Certificate; if it has been cleared, the certificate is reloaded
   * from the CertStore.
   */
  protected SoftReference certReference_;

  /**
   * Keeps the issuers found across multiple calls of {@link #getIssuers getIssuers}. They are
   * cached on the assumption that they remain unchanged for the lifespan of this instance.
   */
  protected Set issuers_ = null;

  static {
    // Runs once, when the class is loaded, and prints a license banner line by line to standard
    // error.
    String[] moaMessage = {
        "***                                                                       ***",
        "***                 Welcome to the IAIK PKI Library                       ***",
        "***                                                                       ***",
        "*** This version of IAIK PKI and all included IAIK basic crypto libraries ***",
        "*** is licensed for use within the MOA SP/SS and MOA ID context only. Any ***",
        "*** other use  of these  libraries is prohibited.  For details please see ***",
        "*** http://jce.iaik.tugraz.at/sales/licences/.                            ***",
        "***                                                                       ***",
        ""
    };
    for (int i = 0; i < moaMessage.length; i++)
      System.err.println(moaMessage[i]);
  }

  /**
   * @param infoStore
   * @param cert
   * @param store
   * @throws CertInfoStoreException
   */
  protected CertInfoImpl(CertInfoStore infoStore,
                         X509Certificate cert,
                         CertStore store,
                         TransactionId transactionId)
      throws CertInfoStoreException {
    super();
    // The null checks run before the try block, so null arguments fail with NullPointerException
    // and never as CertInfoStoreException.
    if (infoStore == null) {
      throw new NullPointerException("Argument \"infoStore\" must not be null.");
    }
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null.");
    }
    try {
      // Without a store the selector is built with a null type, and the store is left unset until
      // setCertStore is called.
      String type = (store == null) ? null : store.getParameters(transactionId).getType();
      certId_ = new CertId(cert, CertSelectorFactory.createCertSelector(cert, type));
      infoStore_ = infoStore;
      store_ = store;
      // Only a soft reference to the certificate is kept. The garbage collector may clear it under
      // memory pressure, and getCertificate then reloads the certificate from store_.
      certReference_ = new SoftReference(cert);
      issuerDN_ = (Name)cert.getIssuerDN();

      Name subjectDN = (Name)cert.getSubjectDN();
      // Self-issued means the issuer and subject RFC 2253 strings are exactly equal. Names that
      // differ only in encoding or spelling count as different.
      isSelfIssued_ = issuerDN_.getRFC2253String().equals(subjectDN.getRFC2253String());
      issuers_ = new HashSet();
    }
    catch (CertStoreException e) {
      throw new CertInfoStoreException("Error while creating CertId",
                                       e,
                                       getClass().getName() + ":0");
    }
    catch (RFC2253NameParserException e) {
      throw new CertInfoStoreException("Error while converting dn to rfc2253 string",
                                       e,
                                       getClass().getName() + ":1");
    }
  }

  /**
   * Standard decorator stuff.
   *
   * @param wrapped
   */
  protected CertInfoImpl(CertInfo wrapped) {
    // A decorator leaves every own field unset. Each method that checks wrapped_ must therefore
    // delegate before it touches certId_, issuers_ or infoStore_.
    if (wrapped == null) {
      throw new NullPointerException("Wrapped CertInfo object mustn't be null");
    }
    wrapped_ = wrapped;
  }

  /**
   * @return the CertId...
   */
  public CertId getCertId(TransactionId transactionId) {
    if (wrapped_ != null) {
      return wrapped_.getCertId(transactionId);
    }
    else {
      return certId_;
    }
  }

  /**
   * @return the CertInfoStore...
   */
  public CertInfoStore getCertInfoStore() {
    if (wrapped_ != null) {
      return wrapped_.getCertInfoStore();
    }
    else {
      return infoStore_;
    }
  }

  /**
   * @see iaik.pki.store.certinfo.CertInfo#getCertStore()
   */
  public CertStore getCertStore() {
    if (wrapped_ != null) {
      return wrapped_.getCertStore();
    }
    else {
      return store_;
    }
  }

  /**
   * @see iaik.pki.store.certinfo.CertInfo#getCertificate(TransactionId)
   */
  public synchronized X509Certificate getCertificate(TransactionId transactionId)
      throws CertInfoStoreException {
    if (wrapped_ != null) {
      return wrapped_.getCertificate(transactionId);
    }
    else {
      // first, check out the soft reference...
      Object ret = certReference_.get();
      // A cleared reference returns null, and this check sends that case to loadFromCertStore.
      if ( ret != null && ret instanceof X509Certificate) {
        return (X509Certificate)certReference_.get();
      }
      else {
        // uhoh. The cert has to be loaded from persistent storage
        log_.debug(transactionId,
                   "Certificate not found in cache. Trying to load from CertStore",
                   null);
        return loadFromCertStore(transactionId);
      }
    }
  }

  /**
   * @see iaik.pki.store.certinfo.CertInfo#getIssuers(TransactionId, boolean)
   */
  public synchronized CertIssuer[] getIssuers(TransactionId transactionId,
                                              boolean searchCertStores) {
    if (wrapped_ != null) {
      return wrapped_.getIssuers(transactionId, searchCertStores);
    }
    else {
      // Obtain all cached certinfos with subject dn like the issuer dn of this one
      CertInfo[] cachedIssuers = infoStore_.getCertInfoBySubjectDN(issuerDN_,
                                                                   searchCertStores,
                                                                   transactionId);
      // Issuers from earlier calls are never removed. Each call only adds to issuers_, and
      // duplicates are dropped only as far as CertIssuer's equals and hashCode treat them as
      // equal. Every issuer is created with depth 0.
      for (int cnt = 0; cnt < cachedIssuers.length; cnt++) {
        CertIssuer issuer = infoStore_.createCertIssuer(cachedIssuers[cnt], 0, transactionId);
        // just add the issuer to the set...
        issuers_.add(issuer);
      }
      CertIssuer[] ret = new CertIssuer[issuers_.size()];
      return (CertIssuer[])issuers_.toArray(ret);
    }
  }

  /**
   * Tries to load the certificate from the {@link CertStore} stored with this instance.
   *
   * @return the certificate, returned by the <code>CertStore</code> bound to this
   *         <code>CertInfoImpl</code> instance
   * @throws CertInfoStoreException
   */
  protected synchronized X509Certificate loadFromCertStore(TransactionId transactionId)
      throws CertInfoStoreException {
    // A CertInfo created without a store can serve its certificate only while the soft reference
    // still holds it.
    if (store_ == null) {
      throw new CertInfoStoreException("No CertStore bound to this CertInfo object",
                                       null,
                                       getClass().getName() + ":10");
    }
    try {
      X509Certificate[] certs = store_.getCertificates(certId_.retrievalInfo_, transactionId);
      // The store may return several certificates for the retrieval info. The one whose SHA
      // fingerprint equals the CertId's hash is picked.
      int index = matchCertificate(certs, certId_.getHashCode());
      if (index == -1) {
        throw new CertInfoStoreException("Certificate could not be retrieved from CertStore",
                                         null,
                                         getClass().getName() + ":11");
      }
      else {
        // Re-arms the soft reference, so the following calls are served from memory until it is
        // cleared again.
        certReference_ = new SoftReference(certs[index]);
        return certs[index];
      }
    }
    catch (CertStoreException e) {
      throw new CertInfoStoreException("Error while retrieving Certificates from CertStore",
                                       e,
                                       getClass().getName() + ":12");
    }
  }

  /**
   * Matches a certificate by a given SHA fingerprint.
   *
   * @param certs    An array of {@link X509Certificate X509Certificate} objects to match the
   *                 fingerprint against
   * @param fingerPrint
   * @return The index within the array of certificate that matches the given fingerprint or -1 if
   *         no certificate matches the given fingerprint
   */
  protected int matchCertificate(X509Certificate[] certs, byte[] fingerPrint) {
    int ret = -1;
    // The loop does not stop at the first match. If several certificates match, the last index
    // wins, and an empty array yields -1.
    for (int counter = 0; counter < certs.length; counter++) {
      if (Arrays.equals(certs[counter].getFingerprintSHA(), fingerPrint)) {
        ret = counter;
      }
    }
    return ret;
  }

  /**
   * @see iaik.pki.store.certinfo.CertInfo#isSelfIssued()
   */
  public boolean isSelfIssued() {
    if (wrapped_ != null) {
      return wrapped_.isSelfIssued();
    }
    else {
      return isSelfIssued_;
    }
  }

  /**
   * @param other
   * @return true/false
   */
  public boolean equals(Object other) {
    if (wrapped_ != null) {
      return wrapped_.equals(other);
    }
    else {
      if (other == null) {
        return false;
      }
      if (other instanceof CertInfo) {
        CertInfo ci = (CertInfo)other;
        // Two CertInfos are equal when their CertIds are equal. The other side's CertId is
        // requested with a null transaction id.
        return certId_.equals(ci.getCertId(null));
      }
      else {
        return false;
      }
    }
  }

  public int hashCode() {
    if (wrapped_ != null) {
      return wrapped_.hashCode();
    }
    else {
      // Uses the same CertId as equals, so equal instances hash alike.
      return certId_.hashCode();
    }
  }

  /**
   * @see iaik.pki.store.certinfo.CertInfo#setCertStore(iaik.pki.store.certstore.CertStore)
   */
  public void setCertStore(CertStore cs) {
    if (cs == null) {
      throw new NullPointerException("Certstore must not be null");
    }
    store_ = cs;
  }

}
