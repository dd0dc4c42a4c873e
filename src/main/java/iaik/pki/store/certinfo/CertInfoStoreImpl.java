/*
 * Keeps an in-memory cache of CertInfo objects for X.509 certificates, backed by a list of
 * CertStores that it observes. Entries are keyed by CertId and also indexed by the subject DN in
 * RFC 2253 string form, and the two maps must stay in step. Creation goes through createCertInfo
 * to addCertInfo, which reuses an equal cached CertInfo if there is one; otherwise it may write
 * the certificate to a store and then records it in both maps. A subject DN lookup can first pull
 * matching CA certificates from every registered store and cache them. The cache is emptied when
 * it outgrows its limit, when a store is removed, when the maps disagree, or when a store reports
 * a removed certificate.
 */
package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertSelectorFactory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertificateRemovedEvent;
import iaik.pki.store.certstore.ldap.LDAPCertSelector;
import iaik.pki.store.observer.NotificationData;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class CertInfoStoreImpl implements CertInfoStore {
  public final static int MAX_SIZE = 1000;

  public final static String MAX_SIZE_KEY = "CertInfoStore.MaxSize";

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Read once when the class loads, with MAX_SIZE as the fallback, so every new instance starts
   * with this limit; setMaxCertInfoStoreSize changes only one instance.
   */
  protected static int defaultMaxCertInfoStore_ = Configurator.getPKIPropertyAsInt(MAX_SIZE_KEY,
      MAX_SIZE);

  protected int certInfoStoreSize_;

  /**
   * Primary cache from CertId to CertInfo; reset replaces this map object rather than clearing it.
   */
  protected Map certIdToCertInfo_ = new Hashtable();

  /**
   * Index from RFC 2253 subject DN string to a CertId array; every id listed here is expected to
   * be a key of certIdToCertInfo_, and getCertInfoBySubjectDN checks this.
   */
  protected Map subjectDNToCertIdArray_ = new Hashtable();

  /**
   * Synchronized because getCertStores hands out this list itself and addCertStore adds to it
   * without holding the instance lock.
   */
  protected List certStores_ = Collections.synchronizedList(new Vector());

  /**
   * Cached result of getWriteableCertStore; both removeCertStore methods set it to null so the
   * next call scans the list again.
   */
  protected CertStore writeAbleStore_;

  /**
   * Each store gets this instance as an observer so that notify can empty the cache; a null array
   * leaves the store list empty.
   */
  protected CertInfoStoreImpl(CertStore[] certStores) {
    if (certStores != null) {
      for (int counter = 0; counter < certStores.length; counter++) {
        certStores_.add(certStores[counter]);
        certStores[counter].addObserver(this);
      }
    }
    certInfoStoreSize_ = defaultMaxCertInfoStore_;
  }

  public int getMaxCertInfoStoreSize() {
    return certInfoStoreSize_;
  }

  /**
   * Zero and negative sizes are rejected; existing entries are not trimmed, and the new limit is
   * first checked on the next addCertInfo.
   */
  public void setMaxCertInfoStoreSize(int maxSize) {
    if (maxSize <= 0) {
      throw new IllegalArgumentException("Max. cert info store size must be > 0");
    }

    certInfoStoreSize_ = maxSize;
  }

  /**
   * Consults only the cache and never the stores, returning null for an unknown id.
   */
  public CertInfo getCertInfo(CertId certId, TransactionId transactionId) {
    if (certId == null) {
      throw new NullPointerException("Argument \"certId\" must not be null.");
    }

    Object hashCertInfo = certIdToCertInfo_.get(certId);
    if (hashCertInfo != null) {
      return (CertInfo) hashCertInfo;
    }
    return null;
  }

  public synchronized CertInfo[] getCertInfoBySubjectDN(Name name, boolean searchCertStores,
      TransactionId transactionId) {
    if (name == null) {
      throw new NullPointerException("Argument \"name\" must not be null.");
    }

    try {
      // Found certificates are cached with store set to false, so they are not written back, and
      // duplicates are filtered by addCertInfo; if adding fails, the error is logged and the
      // lookup still answers from the cache.
      if (searchCertStores) {
        log_.debug(transactionId, " Searching for certificate " + name + " in CertStores", null);
        X509CertificateToCertStoreMapper[] certs = certStoreByNameSearch(name, transactionId);
        log_.debug(transactionId, " # of certificates found in CertStores: " + certs.length, null);
        for (int counter = 0; counter < certs.length; counter++) {
          createCertInfo(certs[counter].getX509Certificate(), certs[counter].getCertStore(), false,
              transactionId);
        }
      }
    }
    catch (CertInfoStoreException e) {
      log_.error(transactionId, "Error while adding found CertInfo to CertInfoStore", e);
    }

    // If the name cannot be converted, certIds stays null and an empty array is returned.
    CertId[] certIds = null;
    try {
      certIds = (CertId[]) subjectDNToCertIdArray_.get(name.getRFC2253String());
    }
    catch (RFC2253NameParserException e) {
      log_.error(transactionId, "Cannot convert to RFC2253String", e);
    }

    CertInfo[] returnValue = (certIds == null) ? new CertInfo[0] : new CertInfo[certIds.length];

    new Vector();
    for (int counter = 0; counter < returnValue.length; counter++) {
      returnValue[counter] = (CertInfo) certIdToCertInfo_.get(certIds[counter]);

      // A listed id with no CertInfo means the maps disagree, so the whole cache is reset and an
      // empty array returned; the loop ends because the new array has length zero.
      if (returnValue[counter] == null) {
        log_.error(transactionId, "Inconsistent CertInfoStore data !!", null);
        reset(transactionId);
        returnValue = new CertInfo[0];
      }
    }
    return returnValue;
  }

  /**
   * Returns the live list, not a copy, so callers see later additions and removals.
   */
  public Collection getCertStores(TransactionId transactionId) {
    return certStores_;
  }

  /**
   * Returns the cached CertInfo equal to the argument if one exists, otherwise caches the
   * argument. For example, adding a CertInfo equal to one already cached returns the earlier
   * instance and writes nothing to any store.
   */
  protected synchronized CertInfo addCertInfo(CertInfo certInfo, boolean store,
      TransactionId transactionId) throws CertInfoStoreException {
    if (certInfo == null) {
      throw new NullPointerException("Argument \"certInfo\" must not be null.");
    }

    try {
      X509Certificate cert = certInfo.getCertificate(transactionId);
      // first check if we already know the certificate and return such a
      // CertInfo instead

      CertInfo[] certInfos = getCertInfoBySubjectDN((Name) cert.getSubjectDN(), false,
          transactionId);

      // Only the cache is searched here (false above), so this never queries the stores.
      for (int counter = 0; counter < certInfos.length; counter++) {
        if (certInfos[counter].equals(certInfo)) {
          log_.debug(transactionId, "Certificate already in cache", null);
          return certInfos[counter];
        }
      }

      // There is no eviction: with a limit of 1000 and 1001 entries, everything is dropped and the
      // new entry becomes the only one.
      if (certIdToCertInfo_.size() > certInfoStoreSize_) {
        log_.warn(transactionId, "Max. cert info store size exceeded, consider using a larger certinfostore", null);
        reset(transactionId);
      }

      // add to hashtable
      CertId id;
      CertStore cs;

      if (certInfo.getCertStore() != null) {
        // we already have a certstore associated -> store there
        id = new CertId(cert, CertSelectorFactory.createCertSelector(cert, certInfo.getCertStore().getParameters(transactionId)
            .getType()));
        cs = certInfo.getCertStore();

        // Writes only when asked and when the owning store is writable; a read-only owner is
        // skipped without error.
        if (store && (!cs.isReadOnly(transactionId))) {
          certInfo.getCertStore().storeCertificate(cert, transactionId);
        }
      }
      else {
        // With no owning store, the certificate goes to the writable store and the CertInfo is
        // bound to it; if there is no writable store, cs is null, and calling getParameters on it
        // throws a NullPointerException that the catch below wraps.
        if (store) {
          addToCertStore(cert, transactionId);
        }

        certInfo.setCertStore(getWriteableCertStore(transactionId));
        cs = getWriteableCertStore(transactionId);
        id = new CertId(cert, CertSelectorFactory.createCertSelector(cert, cs.getParameters(transactionId)
            .getType()));
      }

      certIdToCertInfo_.put(id, certInfo);
      putSubjectDN(((Name) cert.getSubjectDN()).getRFC2253String(), id);

      return certInfo;
    }
    catch (Exception e) {
      log_.error(transactionId, "Cannot add certificate to store", e);
      throw new CertInfoStoreException("Error while adding Certificate to Certinfo cache", e,
          getClass().getName() + "2");
    }
  }

  /**
   * The cached writable store is kept, so a newly added writable store is used only if none was
   * cached before.
   */
  public void addCertStore(CertStore certStore, TransactionId transactionId) {
    if (certStore == null) {
      throw new NullPointerException("Argument \"certStore\" must not be null.");
    }

    certStores_.add(certStore);
    certStore.addObserver(this);
  }

  /**
   * Each store gets a CA selector built for its own type. A store that throws CertStoreException
   * is logged and skipped, so certificates from the other stores are still returned, each paired
   * with the store it came from.
   */
  protected synchronized X509CertificateToCertStoreMapper[] certStoreByNameSearch(Name name,
      TransactionId transactionId) throws CertInfoStoreException {
    if (name == null) {
      throw new NullPointerException("Argument \"name\" must not be null.");
    }

    Vector foundCertificates = new Vector();

    log_.debug(transactionId, "# of CertStores to search for: " + certStores_.size(), null);
    for (int counter = 0; counter < certStores_.size(); counter++) {
      try {
        CertStore store = (CertStore) certStores_.get(counter);
        CertSelector selector = CertSelectorFactory.createCACertSelector(
            name,
            store.getParameters(transactionId)
                .getType());

        log_.debug(transactionId, "Type of CertSelector for CertStore # "
            + counter + ":" + selector.getClass().getName() + " -- "
            + selector.getSubjectDN(transactionId), null);

        if (selector instanceof LDAPCertSelector) {
          log_.debug(transactionId, "LDAP filter string: "
              + ((LDAPCertSelector) selector).getFilterString(), null);
        }

        X509Certificate[] foundCerts = store.getCertificates(selector, transactionId);

        for (int iCerts = 0; iCerts < foundCerts.length; iCerts++) {
          foundCertificates.add(new X509CertificateToCertStoreMapper(foundCerts[iCerts], store));
        }
      }
      catch (CertStoreException e) {
        log_.error(transactionId, "Error accessing certstore", e);
      }
    }

    X509CertificateToCertStoreMapper ret[] = new X509CertificateToCertStoreMapper[foundCertificates
        .size()];
    foundCertificates.copyInto(ret);

    return ret;
  }

  /**
   * The result may be an already cached instance rather than the CertInfoImpl built here.
   */
  public synchronized CertInfo createCertInfo(X509Certificate cert, CertStore cs,
      boolean store, TransactionId transactionId) throws CertInfoStoreException {
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null.");
    }
    if (cs == null) {
      throw new NullPointerException("CertStore must not be null.");
    }

    CertInfo ci = new CertInfoImpl(this, cert, cs, transactionId);

    ci = addCertInfo(ci, store, transactionId);

    return ci;
  }

  public synchronized CertInfo createCertInfo(X509Certificate cert, TransactionId transactionId)
      throws CertInfoStoreException {
    // The certificate is always written to the writable store; with no writable store, cs is null
    // and the check above throws a NullPointerException.
    return createCertInfo(cert, getWriteableCertStore(transactionId), true, transactionId);
  }

  public CertInfo[] createCertInfoChain(X509Certificate[] certs, TransactionId transactionId)
      throws CertInfoStoreException {
    if (certs == null) {
      throw new NullPointerException("Argument \"certs\" must not be null.");
    }

    Vector result = new Vector();

    // Output order matches input order; the first failure throws, and certificates handled before
    // it stay cached.
    for (int counter = 0; counter < certs.length; counter++) {
      result.add(createCertInfo(certs[counter], transactionId));
    }

    CertInfo[] ret = new CertInfo[result.size()];
    result.copyInto(ret);
    return ret;
  }

  public synchronized CertStore removeCertStore(int index, TransactionId transactionId) {
    // List.remove(int) throws for an index outside the list.
    CertStore removed = (CertStore) certStores_.remove(index);

    if (removed != null) {
      // Cached CertInfos may still point at the removed store, so the cache and the writable-store
      // choice are dropped.
      reset(transactionId);

      writeAbleStore_ = null;

      removed.removeObserver(this);
    }

    return removed;
  }

  public synchronized boolean removeCertStore(CertStore certStore, TransactionId transactionId) {
    if (certStore == null) {
      throw new NullPointerException("Argument \"certStore\" must not be null.");
    }

    // The cache is reset even when the store was not in the list.
    certStore.removeObserver(this);

    boolean removed = certStores_.remove(certStore);
    reset(transactionId);

    writeAbleStore_ = null;

    return removed;
  }

  /**
   * New empty maps are swapped in; the certificate stores themselves are untouched.
   */
  public synchronized void reset(TransactionId transactionId) {
    log_.info(transactionId, "Resetting CertInfoStore", null);
    certIdToCertInfo_ = new Hashtable();
    subjectDNToCertIdArray_ = new Hashtable();
  }

  /**
   * Picks the first store in list order that is not read-only and remembers it; when none exists,
   * null is not remembered, so the list is scanned again on the next call.
   */
  public CertStore getWriteableCertStore(TransactionId transactionId) {
    if (writeAbleStore_ != null) {
      return writeAbleStore_;
    }

    for (int counter = 0; counter < certStores_.size(); counter++) {
      if (!((CertStore) certStores_.get(counter)).isReadOnly(transactionId)) {
        writeAbleStore_ = (CertStore) certStores_.get(counter);
        break;
      }
    }

    return writeAbleStore_;
  }

  public boolean hasWriteableCertStore(TransactionId transactionId) {
    return getWriteableCertStore(transactionId) != null;
  }

  /**
   * Builds a new array one longer, so existing ids [a, b] plus c give [a, b, c]; duplicate ids are
   * not filtered.
   */
  protected synchronized void putSubjectDN(String name, CertId certId) {
    // appends the cert id to the array of ids kept for this subject DN
    Object certIdObj = subjectDNToCertIdArray_.get(name);
    CertId[] newCertIds = null;

    if (certIdObj != null) {
      CertId[] certIds = (CertId[]) certIdObj;
      newCertIds = new CertId[certIds.length + 1];

      System.arraycopy(certIds, 0, newCertIds, 0, certIds.length);

      newCertIds[newCertIds.length - 1] = certId;
    }
    else {
      newCertIds = new CertId[1];
      newCertIds[0] = certId;
    }

    subjectDNToCertIdArray_.put(name, newCertIds);
  }

  protected void addToCertStore(X509Certificate cert, TransactionId transactionId)
      throws CertInfoStoreException {
    // Fails with error code ":10" when no store is writable, and with ":11" when the write itself
    // fails.
    if (!hasWriteableCertStore(transactionId)) {
      throw new CertInfoStoreException("Cannot store certificate, no writeable CertStore found",
          null, getClass().getName() + ":10");
    }

    try {
      getWriteableCertStore(transactionId).storeCertificate(cert, transactionId);
    }
    catch (CertStoreException e) {
      throw new CertInfoStoreException("Error while storing Certificate in writeable CertStore", e,
          getClass().getName() + ":11");
    }
  }

  public CertIssuer createCertIssuer(CertInfo certInfo, int status, TransactionId transactionId) {
    return new CertIssuerImpl(certInfo, status, transactionId);
  }

  /**
   * Any certificate removal in an observed store empties the whole cache rather than only the
   * affected entry; no transaction id is available here, so null is passed.
   */
  public void notify(NotificationData data) {
    if (data instanceof CertificateRemovedEvent) {
      reset(null);
    }
  }
}
