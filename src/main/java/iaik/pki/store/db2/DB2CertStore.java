package iaik.pki.store.db2;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.AbstractCertStore;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.db.DBCertStoreParameters;
import iaik.x509.X509Certificate;

import java.util.ArrayList;

/**
 * This class is a CertStore that uses a database to persist its certificates.
 * The configuration parameters for an instance of this class must be passed as
 * an instance of {@link DBCertStoreParameters}. The following properties are understood:
 * <ul>
 * <li><b>jdbcURL:</b> The jdbc url to be used to connect to the DB</li>
 * </ul>
 */
public class DB2CertStore extends AbstractCertStore
{
  /**
   * The certstore configuration parameters.
   */
  protected DBCertStoreParameters params_;
  protected boolean isReadOnly_;
  protected DB2Store db2Store_;

  /**
   * Creates a new Store with the provided configuration parameters.
   * @param params The parameters to configure the DB2CertStore
   */
  public DB2CertStore(DBCertStoreParameters params, TransactionId tid)
    throws CertStoreException
  {
    if (params==null) {
      throw new NullPointerException("Parameters mustn't be null");
    }
    this.params_ = params;
    // The read-only flag is captured once here and used by storeCertificate, while isReadOnly asks
    // the parameters on each call.
    this.isReadOnly_ = params.isReadOnly();

    try {
      // The backend is obtained from the JDBC URL. A failure here aborts construction with a
      // CertStoreException.
      db2Store_ = DB2StoreFactory.getInstance(params.getJDBCUrl(), tid);
    }catch (DB2StoreException e) {
      throw new CertStoreException ("Failed to set up db2 store", e,
          getClass().getName()+":99");
    }
  }

  /**
   * Returns a certificate array, containing all certificates that match the selector.
   * @param selector The CertSelector used for selecting the certificates
   * @return X509Certificate[] An array containing all matching certificates.
   */
  public synchronized X509Certificate[] getCertificates (CertSelector selector,
    TransactionId transactionId) throws CertStoreException
  {
    ArrayList results = new ArrayList();
    X509Certificate[] certs = null;

    try {
      // check if we have emailselector
      if ( selector instanceof EmailSelector ) {
        EmailSelector emailSelector = (EmailSelector)selector;

        String email = emailSelector.getEmailAdress(transactionId);
        if ( email != null ) {
          certs = db2Store_.getCertificatesByEmail (email, transactionId);
        }
      }

      // Fall back to the subject DN when the selector is not an EmailSelector, has no address, or
      // the email query returned null.
      if (certs == null){
        log_.debug(transactionId, "Searching by SubjectDN", null);
        Name subjectDN = selector.getSubjectDN(transactionId);
        // With neither email nor DN, certs stays null and an empty array is returned.
        if (subjectDN != null){
          log_.debug(transactionId, "SearchDN: "+subjectDN.getRFC2253String(), null);
          certs = db2Store_.getCertificatesByDN (subjectDN.getRFC2253String(), transactionId);
          log_.debug(transactionId, "Number of found certs: "+certs.length, null);
        }
      }
    } catch (Exception e) {
      log_.error(transactionId, "Error accessing db2 strore", e);
      throw new CertStoreException("Error accessing DB", e,
        getClass().getName()+".21");
    }

    if (certs != null) {
      // The database result is only a candidate set. Every certificate must still pass the full
      // selector, so an email hit with a different subject is dropped.
      for (int i=0; i<certs.length; i++){
        // now match all certificates
        if (selector.matches(certs[i], transactionId)){
          results.add(certs[i]);
        }
      }
    }

    // copy result to array
    X509Certificate[] ret = new X509Certificate[results.size()];
    return (X509Certificate[])results.toArray(ret);
  }

  /**
   * Returns the configuration parameters for this unique id.
   * @return CertStoreParameters
   */
  public CertStoreParameters getParameters (TransactionId transactionId)
  {
    return this.params_;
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
   *  Try to store the certificate to the DB.
   */
  public synchronized void storeCertificate(X509Certificate cert,
    TransactionId transactionId) throws CertStoreException
  {
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null.");
    }

    // A null certificate is rejected with NullPointerException even on a read-only store, because
    // that check comes first.
    if (isReadOnly_) {
      throw new CertStoreException("Can't store to read only DB",
        null, getClass().getName()+":3");
    }

    try {
      db2Store_.storeCertificate(cert, transactionId);
    } catch (Exception e) {
      log_.error(transactionId, "Error storing certificate to db2 strore", e);
      throw new CertStoreException("Error storing certificate to db2 strore", e,
        getClass().getName()+".21");
    }
  }

  protected boolean removeCertificate (X509Certificate cert,
    TransactionId transactionId) throws CertStoreException
  {
    try {
      // Failures from the database layer are wrapped as CertStoreException. The boolean reports
      // whether the backend removed the certificate.
      return db2Store_.removeCertificate (cert, transactionId);
    } catch (Exception e) {
      log_.error(transactionId, "Error removing certificate from db2 strore", e);
      throw new CertStoreException("Error removing certificate from db2 strore", e,
        getClass().getName()+".21");
    }
  }

  /**
   * Returns the DB2 implementation of the store.
   * In case the application want to access the DB2 Store object directly.
   */
  public DB2Store getDB2Store ()
  {
    return db2Store_;
  }
}
