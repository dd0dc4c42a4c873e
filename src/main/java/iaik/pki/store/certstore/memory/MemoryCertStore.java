package iaik.pki.store.certstore.memory;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.AbstractCertStore;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class is a certificate store which stores all certificates
 * in the main memory. The contents of this store is lost after
 * shutdown of the application. Use this class as a simple storage
 * for prototyping applications
 */
public class MemoryCertStore extends AbstractCertStore implements CertStore
{
  /**
   * A map, using the DN as the index. The value is a Set of certificates.
   */
  protected Map certs_ = new Hashtable();

  /**
   * The certstore configuration parameters.
   */
  protected CertStoreParameters params_;

  /**
   * Creates a new Store with the provided configuration parameters.
   * @param params The parameters to configure the MemoryCertStore
   * @exception NullPointerException When the parameters are null
   * @exception MemoryCertStoreException When the parameters are readonly or not
   *                                    suitable for the MemoryCertStore
   */
  public MemoryCertStore(CertStoreParameters params, TransactionId tid)
    throws MemoryCertStoreException
  {
    if (params == null) {
      throw new NullPointerException("Parameter mustn't be null");
    }
    // Assigned before the checks because they read params_.
    params_ = params;

    // A memory store starts empty and gets content only through storeCertificate, so a read-only
    // one would stay empty.
    if (params_.isReadOnly()) {
      throw new MemoryCertStoreException("ReadOnly Memory store doesn't make " +
        "sense", null, getClass().getName() + ":1");
    }

    // The type must be exactly "memory"; the comparison is case-sensitive.
    if (!params_.getType().equals("memory")) {
      throw new MemoryCertStoreException("Parameters not suitable for this " +
        "type of certstore", null, getClass().getName() + ":2");
    }
  }

  public X509Certificate[] getCertificates (CertSelector selector,
    TransactionId transactionId) throws CertStoreException
  {
    if (selector==null) {
      log_.error(transactionId, "Certselector mustn't be null", null);
      throw new NullPointerException ("Certificate mustn't be null");
    }

    try {
      // Candidates are looked up by the RFC2253 string of the selector's subject DN, the same key
      // storeCertificate uses. Only certificates stored under exactly that string are considered.
      // Without a subject DN in the selector, all stored certificates are candidates.
      Set s;
      if (selector.getSubjectDN(transactionId) == null) {
        s = new HashSet();
        Iterator sets = certs_.values().iterator();
        while (sets.hasNext()) s.addAll((Set)sets.next());
      } else {
        s = (Set)certs_.get(selector.getSubjectDN(transactionId)
          .getRFC2253String());
      }
      // An unknown DN gives an empty array, never null.
      if (s==null) return new X509Certificate[0];
      Vector v = new Vector();
      Iterator i = s.iterator();
      while (i.hasNext()) {
        X509Certificate c = (X509Certificate)i.next();
        // The DN lookup only narrows the candidates. The selector's own matches decides which
        // certificates are returned.
        if (selector.matches(c, transactionId)) v.add (c);
      }
      X509Certificate[] result = new X509Certificate[v.size()];
      result = (X509Certificate[])v.toArray (result);
      return result;
    } catch (RFC2253NameParserException e) {
      log_.error(transactionId, "Can't convert subject dn to rfc2253 string", e);
      throw new MemoryCertStoreException("Can't convert subject dn to " +
        "rfc2253 string", e, getClass().getName() + ":10");
    }
  }

  /**
   * Returns the configuration parameters for this unique id.
   * @return CertStoreParameters
   */
  public CertStoreParameters getParameters (TransactionId transactionId)
  {
    return params_;
  }

  /**
   * Returns a flag whether the certstore is readonly or not.
   * @return boolean The flag, whether the store is readonly.
   */
  public boolean isReadOnly (TransactionId transactionId)
  {
    return params_.isReadOnly();
  }

  /**
   * Returns the unique id of this certstore.
   * @return String The id
   */
  public String getUniqueID (TransactionId transactionId)
  {
    return params_.getId();
  }

  /**
   * The store method. This method stores the provided certificate into the
   * certstore, grouped by its subject DN.
   * @param cert The certificate
   * @exception CertStoreException When storing failed
   */
  public void storeCertificate(X509Certificate cert,
    TransactionId transactionId) throws CertStoreException
  {
    if (cert==null) {
      log_.warn(transactionId, "Can't add certificate to memory cert store " +
        "because it is null", null);
      throw new NullPointerException("Certificate mustn't be null");
    }
    Name dn = (Name)cert.getSubjectDN();
    log_.debug(transactionId, "Adding certificate \""+dn.getName()+"\" to memory cert" +
      " store", null);
    try {
      // Keying by the RFC2253 string puts certificates with the same subject into one set. Because
      // it is a HashSet, storing an equal certificate twice keeps only one copy.
      String rfcName = dn.getRFC2253String();
      Set s = null;
      if (certs_.containsKey(rfcName)) {
        s = (Set)certs_.get(rfcName);
      } else {
        s = new HashSet();
        certs_.put(rfcName, s);
      }
      s.add(cert);
    } catch (RFC2253NameParserException e) {
      log_.error(transactionId, "Can't convert subject dn to rfc2253 string", e);
      throw new MemoryCertStoreException("Can't convert subject dn to " +
        "rfc2253 string", e, getClass().getName() + ":50");
    }
  }

  /**
   * This method removes the certificate from the certstore.
   * @param cert The certificate to be removed
   * @return true if the certificate was found and removed
   */
  public boolean removeCertificate (X509Certificate cert,
    TransactionId transactionId) throws CertStoreException
  {
    if (cert == null) throw new NullPointerException("Can't remove null from certstore");
    String rfcName = null;
    try {
      // An unparsable subject DN raises an exception instead of returning false.
      rfcName = ((Name)cert.getSubjectDN()).getRFC2253String();
    } catch (RFC2253NameParserException e) {
      throw new MemoryCertStoreException("Unexpected subject dn name", e,
        getClass().getName() + ":60");
    }
    // only remove this certificate, other certificates with the same DN stay
    Set s = (Set)certs_.get(rfcName);
    if (s == null) return false;
    boolean removed = s.remove(cert);
    // Drop a set once it is empty, so the map never keeps keys with no certificates. A later
    // lookup of that DN then returns an empty array.
    if (s.isEmpty()) certs_.remove(rfcName);
    return removed;
  }
}
