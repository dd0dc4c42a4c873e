package iaik.pki.store.utils;

import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreException;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.x509.X509Certificate;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * The StoreUpdater is able to add to or/and remove certificates from the underlying truststore(s) and/or 
 * certstore(s). 
 * </p>
 *  
 * @see TrustStore
 * @see CertStore
 */
public class StoreUpdater {
    
  /**
   * This static variable is used for logging purposes.
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Contains all certificate stores as <tt>{@link CertStore}</tt> instances.
   */
  private Hashtable /*String, CertStore*/ certStores_;
  
  /**
   * Contains all trust stores as <tt>{@link TrustStore}</tt> instances.
   */
  private Hashtable /*String, TrustStore*/ trustStores_;
  
  /**
   * Removed certificates; reset to <code>null</code> when certificates are removed from the certstores.
   */
  private X509Certificate[] removedCerts_;
  
  /**
   * Default constructor.
   */
  private StoreUpdater() { }
  
  
  /**
   * Constructs a <code>StoreUpdater</code> object and initializes it with the given store profiles. 
   * Either parameter may be <code>null</code> but not both at the same time.
   * 
   * @param certStoreParameters Class{@link CertStoreParameters}[] - An array of CertStoreParameters
   * @param trustStoreProfiles TrustStoreProfile[] - An arry of TrustStoreProfiles
   * @param tid TransactionId - A transaction id for logging
   * @throws CertStoreException
   * @throws TrustStoreException
   */
  public StoreUpdater(CertStoreParameters[] certStoreParameters, TrustStoreProfile[] trustStoreProfiles, 
      TransactionId tid) throws CertStoreException, TrustStoreException {
    
    // both may not be null
    if ((certStoreParameters == null) && (trustStoreProfiles == null)) {
      // This covers only the case where both are null. Empty arrays pass this check and are
      // rejected later in initialize().
      throw new NullPointerException("\"certStoreParameters\" and \"trustStoreProfiles\" are " +
          "both null.");
    }
    
    // initialize
    initialize(certStoreParameters, trustStoreProfiles, tid);
  }
  
  /**
   * Adds a truststore to this <code>StoreUpdater</code>
   * 
   * @param trustStoreProfile TrustStoreProfile - The profile describing the truststore
   * @param tid TransactionId - Transaction id for logging
   * @throws TrustStoreException - If the TrustStore could not be created from the profile.
   * @throws NullPointerException If parameter <i>trustStoreProfile</i> is passed as <code>null</code>
   * @see #reset()
   */
  public synchronized void addTrustStore(TrustStoreProfile trustStoreProfile, TransactionId tid) 
      throws TrustStoreException {
    
    if (trustStoreProfile == null) {
      throw new NullPointerException("Parameter \"trustStoreProfile\" must not be null.");
    }
    
    // if no trust stores already have been initialized - do it
    if (trustStores_ == null) {
      // The table is created lazily when the constructor was given no truststore profiles.
      // addTrustStoreToStores() depends on it being non-null.
      trustStores_ = new Hashtable/*String, TrustStore*/(1);
    }

    // add profile from truststore -> throws exception
    addTrustStoreToStores(trustStoreProfile, tid);
  }
  
  /**
   * Deletes a truststore from this <code>StoreUpdater</code>
   * 
   * @param trustStoreProfile TrustStoreProfile - The profile describing the truststore to delete
   * @param tid TransactionId - Transaction id used for logging
   * @return boolean - <code>True</code> if truststore successfully deleted, else <code>false</code>
   * @throws NullPointerException If parameter <i>trustStoreProfile</i> is passed as <code>null</code>
   * @see #reset()
   */
  public synchronized boolean removeTrustStore(TrustStoreProfile trustStoreProfile, TransactionId tid) {
        
    if (trustStoreProfile == null) {
      throw new NullPointerException("Parameter \"trustStoreProfile\" must not be null.");
    }
    
    // if no trust stores currently supported - return
    if ((trustStores_ == null) || (trustStores_.isEmpty())){
      log_.info(tid, "No truststores supported by this StoreUpdater.", null);
      return false;
    }

    // obtain id and search for corresponding entry
    String trustStoreId = trustStoreProfile.getId();
    log_.debug(tid, "Removing truststore \"" + trustStoreId + "\" " + 
        "from this StoreUpdater.", null);
    // Matching is by id only. Any profile carrying the same id removes the entry, whatever its
    // other settings are.
    if (trustStores_.remove(trustStoreId) == null) {
      log_.info(tid, "Truststore \"" + trustStoreId + "\" is already not supported by this " + 
          "StoreUpdater.", null);
      return false;  // no such truststore currently supported
    }
    
    // remove was succesful
    log_.info(tid, "Successfully removed truststore \"" + trustStoreId + "\" " + 
        "from this StoreUpdater.", null);
    return true;
  }
  
  
  /**
   * Adds a certificate store to this <code>StoreUpdater</code>
   * @param certStoreParams CertStoreParameters - The parameters used for creating the certstore
   * @param tid TransactionId - Transaction id for logging
   * @throws CertStoreException - If the certstore is read only or could not be created.
   * @throws NullPointerException If parameter <i>certStoreParams</i> is passed as <code>null</code>                   
   * @see #reset()
   * @see #removeCertStore(CertStoreParameters, TransactionId)
   */
  public synchronized void addCertStore(CertStoreParameters certStoreParams, TransactionId tid) 
      throws CertStoreException {
    
    // params may not be null
    if (certStoreParams == null) {
      throw new NullPointerException("\"certStoreParams\" must not be null.");
    }
    
    if (certStores_ == null) {
      // The certstore table is created lazily, because addCertStoreToStores() dereferences it
      // without checking.
      certStores_ = new Hashtable/*String, CertStore*/(1);
    }

    // add
    addCertStoreToStores(certStoreParams, tid);
  }
  
  /**
   * Deletes a certstore.
   * 
   * @param certStoreParams CertStoreParameters - The params used to create the CertStore
   * @param tid TransactionId - Transaction id used for logging
   * @return boolean <code>True</code> if the certstore has been successfully deleted,
   *         else <code>False</code>.                   
   * @throws NullPointerException If parameter <i>certStoreParams</i> is passed as <code>null</code>
   * @see #reset()
   * @see #addCertStore(CertStoreParameters, TransactionId)
   */
  public synchronized boolean removeCertStore(CertStoreParameters certStoreParams, TransactionId tid) {
    
    if (certStoreParams == null) {
      throw new NullPointerException("\"certStoreParams\" must not be null");
    }
    
    // if no cert stores supported - return
    if ((certStores_ == null) || (certStores_.isEmpty())) {
      log_.info(tid, "No certstores supported by this StoreUpdater.", null);
      return false;
    }
    
    // search for corresponding entry
    String certStoreId = certStoreParams.getId();
    log_.debug(tid, "Removing certstore \"" + certStoreId + "\" " + 
        "from this StoreUpdater.", null);
    // Only the id is compared, so parameters carrying the same id remove the registered certstore.
    if (certStores_.remove(certStoreId) == null) {
      log_.info(tid, "certstore \"" + certStoreId + "\" is already not supported by this " + 
          "StoreUpdater.", null);
      return false;
    }
    
    // remove was succesful
    log_.info(tid, "Successfully removed certstore \"" + certStoreId + "\" " + 
        "from this StoreUpdater.", null);
    return true;
  }
  
  /**
   * Resets this <code>StoreUpdater</code>. All configured certstores and truststores are dropped;
   * new ones can be added immediately afterwards.
   * 
   * @see #addCertStore(CertStoreParameters, TransactionId)
   * @see #addTrustStore(TrustStoreProfile, TransactionId)
   */
  public synchronized void reset() {
    // A table that was never created stays null. The add and update methods therefore still
    // distinguish "never configured" from "configured but emptied".
    if (certStores_ != null) {
      certStores_ = new Hashtable/*String, CertStore*/();
    }
    if (trustStores_ != null) {
      trustStores_ = new Hashtable/*String, TrustStore*/();
    }
  }
  
  /**
   * Adds the certificates contained in the passed certificate array to all configured certstores.<br>
   * 
   * @param certificates X509Certificate[] - An array of certificates to add to stores
   * @param tid TransactionId - A transactionId (optional)
   * @return X509Certificate[] - An array containing all the certificates which
   *   could not be added to the certstore(s)
   * @throws CertStoreException - If the StoreUpdater is not properly configured.
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>
   * @see #addCertificatesToTrustStores(X509Certificate[], TransactionId)
   * @see #addCertificatesToAllStores(X509Certificate[], TransactionId)
   */
  public synchronized X509Certificate[] addCertificatesToCertStores(X509Certificate[] certificates, 
      TransactionId tid) throws CertStoreException {
    return updateCertStores(certificates, false, tid);
  }
  
  /**
   * Removes the certificates contained in the passed certificate array from all configured certstores.<br>
   * 
   * @param certificates X509Certificate[] - An array of certificates to delete from stores
   * @param tid TransactionId - A transactionId (optional)
   * @return X509Certificate[] - An array containing all the certificates which could not be deleted
   *   from the store(s).
   * @throws CertStoreException - If the StoreUpdater is not properly configured or a certstore could not
   *   be updated.
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>
   * @see #removeCertificatesFromTrustStores(X509Certificate[], TransactionId)
   * @see #removeCertificatesFromAllStores(X509Certificate[], TransactionId)
   */
  public synchronized X509Certificate[] removeCertificatesFromCertStores(X509Certificate[] certificates,
      TransactionId tid) throws CertStoreException {
    return updateCertStores(certificates, true, tid);
  }
  
  /**
   * Adds the certificates given in array <code>certificates</code> to the underlying
   * trust stores
   * 
   * @param certificates X509Certificate[] - An array of certificates to add to the trust stores
   * @param tid TransactionId - A transaction id (optional)
   * @return X509Certificate[] - An array containing all the certificates which
   *   could not be added to the trust store(s).
   * @throws TrustStoreException - If no truststore is configured.
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>                   
   * @see #addCertificatesToCertStores(X509Certificate[], TransactionId)
   * @see #addCertificatesToAllStores(X509Certificate[], TransactionId)
   */
  public synchronized X509Certificate[] addCertificatesToTrustStores(X509Certificate[] certificates, 
      TransactionId tid) throws TrustStoreException {
     return updateTrustStores(certificates, false, tid);
  }
  
  /**
   * Removes all certificates in array <code>certificates</code> from all underlying
   * trust stores
   * 
   * @param certificates X509Certificate[] - An array of certificates to remove from the trust stores
   * @param tid TransactionId - A transaction id (optional)
   * @return X509Certificate[] - An array containing all the certificates which were not deleted
   *   successfully from the trust stores
   * @throws TrustStoreException - If no truststore is configured.
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>
   * @see #removeCertificatesFromCertStores(X509Certificate[], TransactionId)
   * @see #removeCertificatesFromAllStores(X509Certificate[], TransactionId)
   */
  public synchronized X509Certificate[] removeCertificatesFromTrustStores(X509Certificate[] certificates, 
      TransactionId tid) throws TrustStoreException {
    return updateTrustStores(certificates, true, tid);
  }
  
  /**
   * Adds the certificates given in array <code>certificates</code> to both the underlying
   * trust stores and the certificate stores.
   * 
   * @param certificates X509Certificate[] - An array of certificates to add
   * @param tid TransactionId - A transaction id (optional)
   * @return A 2-dim. array X509Certificate[][] which contains: <br>
   *   [0]: An array of all certificates which could not be successfully added 
   *   to all trust stores.<br>
   *   [1]: An array of all certificates which could not be successfully added 
   *   to the certificate store(s).<br> 
   * @throws TrustStoreException - If a TrustStore is not prperly configured
   * @throws CertStoreException - If the CertStore is not properly configured 
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>
   * @see #removeCertificatesFromAllStores(X509Certificate[], TransactionId)
   */
  public synchronized X509Certificate[][] addCertificatesToAllStores(X509Certificate[] certificates, 
      TransactionId tid) throws CertStoreException, TrustStoreException {
  
    // first update trust store(s) and then cert store(s)
    X509Certificate[] notAddedTrustedCerts = updateTrustStores(certificates, false, tid);
    // Trust stores are updated before the certstores. If the certstore step throws, for instance
    // because none is configured while certificates are given, the truststores are already changed
    // and their partial result is lost.
    X509Certificate[] notAddedCerts = updateCertStores(certificates, false, tid);
      
    // return arrays containing the not added certs
    return new X509Certificate[][] {notAddedTrustedCerts, notAddedCerts};
  }
  
  /**
   * Removes all certificates contained in the given certificate array from both the underlying
   * trust stores and the certificate stores.
   * 
   * @param certificates X509Certificate[] - An array of certifiactes to delete
   * @param tid TransactionId - A transactionId (optional)
   * @return A 2-dim. array X509Certificate[][] which contains: <br>
   *   [0]: An array of all certificates which could not be deleted 
   *   from all trust stores.<br>
   *   [1]: An array of all certificates which could not be deleted 
   *   from the certificate store(s).<br> 
   * @throws TrustStoreException - If a TrustStore is not prperly configured
   * @throws CertStoreException - If the CertStore is not properly configured 
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>
   * @see #addCertificatesToAllStores(X509Certificate[], TransactionId)
   */
  public synchronized X509Certificate[][] removeCertificatesFromAllStores(X509Certificate[] certificates, 
      TransactionId tid) throws TrustStoreException, CertStoreException {
    
    // update trust store first
    X509Certificate[] notRemovedTrustedCerts = updateTrustStores(certificates, true, tid);
    // As when adding, the truststores are already updated if this certstore step throws, and the
    // truststore result is not returned.
    X509Certificate[] notRemovedCerts = updateCertStores(certificates, true, tid);
    
    // return arrays containing the not deleted certs
    return new X509Certificate[][] {notRemovedTrustedCerts, notRemovedCerts};
  }
  
  /**
   * Adds/Deletes all certificates of the given array <code>certificates</code> to the underlying
   * certstores. If removeCertificate = <code>True</code> then removes else adds to certstore. 
   * 
   * @param certificates X509Certificate[] - A certificate array with all the certificates to update
   * @param removeCertificate boolean - <code>True</code> if certificates are to be removed
   *   from certstore(s), else certificates are added.
   * @param tid TransactionId - An optional transaction id
   * @return X509Certificate[] - All certificates which could not be added to the certstore(s) or 
   *   were not deleted from the store(s).
   * @throws CertStoreException - If no certstore is configured or a certstore could not be updated.
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>  
   * @see #reset()
   */
  private synchronized X509Certificate[] updateCertStores(X509Certificate[] certificates, 
      boolean removeCertificate, TransactionId tid) throws CertStoreException {
    
    if (certificates == null) {
      throw new NullPointerException("Parameter \"certificates\" must not be null.");
    }
    
    // get number of certificates to add
    int numOfCertificates = certificates.length;
    
    // check if cert stores initialized 
    if (certStores_ == null) {
      // if we have certificate to add - throw exception
      if (numOfCertificates > 0) {
        // The exception is thrown only when there is something to store. An empty array with no
        // certstores is a no-op that returns an empty array.
        throw new CertStoreException("No certstores configured for this updater.", null, 
            getClass().getName() + ":1");
      }
      // else - just log
      log_.info(tid, "No certificates to update stores with.", null);
      return new X509Certificate[0];
    }
    
    // list containing all certificates which could not be added
    Vector notUpdatedCerts = new Vector();

    // if we do have certificates we need cert stores
    if (numOfCertificates > 0) {

      // check if we have cert stores configured
      int numOfCertStores = certStores_.size();
      // This branch is reached after reset() or after every certstore has been removed: the table
      // exists but is empty.
      if (numOfCertStores <= 0) {
        throw new CertStoreException("No certstores configured for this updater.", null, 
            getClass().getName() + ":2");
      }
        
      // get cert store IDs
      Set certStores = certStores_.keySet();
      Iterator certStoreIterator = certStores.iterator();
        
      // update all all certstores
      while (certStoreIterator.hasNext()) {
          
        // get certstore ID
        String certStoreId = (String) certStoreIterator.next();
        log_.info(tid, "Updating certstore " + "\"" + certStoreId + "\"" + " ...", null);
        
        // get certstore
        CertStore certStore = (CertStore) certStores_.get(certStoreId);
          
        // On removal the whole array goes to each certstore in one call, and whatever it reports
        // back is collected; removedCerts_ is cleared before every such call and is not read
        // anywhere in this class.
        if (removeCertificate) {
          removedCerts_ = null;
          X509Certificate[] notRemovedCerts = certStore.removeCertificate(certificates, tid);
          int notRemovedCertsNum = notRemovedCerts.length;
          if (notRemovedCertsNum > 0) {
            for (int i = 0; i < notRemovedCertsNum; i++) {
              // The returned array may name the same certificate for several certstores;
              // duplicates are kept, as on the add path.
              notUpdatedCerts.add(notRemovedCerts[i]);
            }
          }
        } // if (removeCertificate)
        else {
          // iterate through all certificates and add them
          for (int i = 0; i < numOfCertificates; i++) {
            // get cert for debug purposes
            X509Certificate cert = certificates[i];
              
            // This guard skips building the subject name and serial number string when debug
            // logging is off. It also means the Name cast is only evaluated at debug level.
            if (log_.isDebugEnabled()) {
              log_.debug(tid, "Adding certificate: " + 
                  "subjectDN: " + ((Name) cert.getSubjectDN()).getName() + 
                  ", serial number: " + cert.getSerialNumber() + " ...", null
              );
            }
              
            // add to certstore
            try {
              // Any exception from a single store is caught so the remaining certificates and
              // certstores are still processed; the failing certificate is only recorded, with no
              // log entry and no rethrow.
              certStore.storeCertificate(cert, tid);
            }
            catch (Exception e) {
              // A certificate that fails in several certstores is added once per failing store, so
              // the result can hold duplicates. For example, one certificate rejected by two of
              // three stores appears twice.
              notUpdatedCerts.add(cert);
            }
          } // for (int i = 0; i < numOfCertificates; i++)
        }
      } // while (certStoreIterator.hasNext())
    }
    else {
      log_.debug(tid, "No certificates to update to the cert stores(s).", null);
    }

    // do return result array
    int numOfNotUpdatedCerts = notUpdatedCerts.size();
    // The result is never null. It is empty when every certificate was stored in or removed from
    // every certstore.
    X509Certificate[] certs = new X509Certificate[numOfNotUpdatedCerts];
    int i = 0;
    // The counter i fills the array in the Vector's insertion order, which is certstore iteration
    // order followed by certificate order.
    for (Iterator it = notUpdatedCerts.iterator(); it.hasNext(); i++) {
      certs[i] = (X509Certificate) it.next();
    }
    return certs;
  }
  
  /**
   * Adds or removes all certificates of the given array <code>certificates</code> to/from the underlying
   * trusted certificate stores
   *
   * @param certificates X509Certificate[] - An array containing all the certificates to update
   * @param remove boolean <code>True</code> if certificates are to be removed from trust stores, 
   *   else added.
   * @param tid TransactionId - A transaction id (optional)
   * @return X509Certificate[] - All certificates which could not be added to or removed from 
   *   the trust store(s).
   * @throws TrustStoreException - If certificates are given but no truststore is configured.
   * @throws NullPointerException If parameter <i>certificates</i> is passed as <code>null</code>
   * @see #reset()
   */
  private synchronized X509Certificate[] updateTrustStores(X509Certificate[] certificates, boolean remove, 
      TransactionId tid) throws TrustStoreException {
    
    if (certificates == null) {
      throw new NullPointerException("Parameter \"certificates\" must not be null.");
    }
    
    // get number of certificates to add
    int numOfCertificates = certificates.length;
    
    // list containing all certificates which could not be added
    List notUpdatedCerts = new Vector();
    
    // check if trust stores initialized 
    if (trustStores_ == null) {
      // if we have certificate to add - throw exception
      if (numOfCertificates > 0) {
        // An empty array with no truststores configured is accepted and yields an empty result.
        // Only a non-empty array needs a truststore.
        throw new TrustStoreException("No truststores configured for this updater.", null, 
            getClass().getName() + ":3");
      }

      // else - just log
      log_.info(tid, "No certificates to updated trust stores.", null);
      return new X509Certificate[0];
    }

    // get number of truststores
    int numOfTrustStores = trustStores_.size();
    
    if (numOfCertificates > 0) {
      
      // check if we have truststores connfigured 
      if (numOfTrustStores <= 0) {
        // The truststore table can exist but be empty after reset() or removeTrustStore(), and
        // that case is rejected the same way.
        throw new TrustStoreException("No truststores configured for this updater.", null, 
            getClass().getName() + ":4");
      }
      
      // get IDs
      Set trustStores = trustStores_.keySet();
      Iterator trustStoreIterator = trustStores.iterator();
      // add/remove certificates from all truststores
      while (trustStoreIterator.hasNext()) {
        String trustStoreId = (String) trustStoreIterator.next();
        TrustStore trustStore = (TrustStore) trustStores_.get(trustStoreId);
        
        log_.debug(tid, "Updating trust store " + trustStoreId, null);
        
        // iterate through all certificates and add / remove them
        for (int i = 0; i < numOfCertificates; i++) {
          // get cert for debug purposes
          X509Certificate cert = certificates[i];
          
          if (remove) {
            if (log_.isDebugEnabled()) {
              log_.debug(tid, "Deleting certificate: " + 
                  "subjectDN: " + ((Name) cert.getSubjectDN()).getName() + 
                  ", serial number: " + cert.getSerialNumber() + " ...", null
              );
            }
            
            // delete from truststore
            try {
              // A false return and a TrustStoreException are treated alike: the certificate is
              // recorded as not updated and the loop goes on with the next certificate and
              // truststore.
              if (!trustStore.removeCertificate(cert, tid)) {
                notUpdatedCerts.add(cert);
                log_.warn(tid, "Could not remove certificate from truststore.", null);
              }
            }
            catch (TrustStoreException e) {
              // With more than one truststore, a certificate failing in each of them appears once
              // per truststore in the result.
              notUpdatedCerts.add(cert);
              log_.warn(tid, "Could not remove certificate from truststore: " + e.getMessage(), null);
            }
          } // if (remove)
          else {
            if (log_.isDebugEnabled()) {
              log_.debug(tid, "Adding certificate: " + 
                  "subjectDN: " + ((Name) cert.getSubjectDN()).getName() + 
                  ", serial number: " + cert.getSerialNumber() + " ...", null
              );
            }
           
            // add to truststore
            try {
              if (!trustStore.addCertificate(cert, tid)) {
                notUpdatedCerts.add(cert);
                log_.warn(tid, "Error adding certificate to trust store.", null);
              }
            }
            catch (TrustStoreException e) {
              notUpdatedCerts.add(cert);
              log_.warn(tid, "Error adding certificate to trust store: " + e.getMessage(), null);
            }
          } // else -> if (remove)
        } // for (i = 0; i < numOfCertificates; i++)
      } // while (trustStoreIterator.hasNext())
    } // if (numOfCertificates > 0)
    else {
      log_.debug(tid, "No certificates to be added to the trust store(s).", null);
    }
    
    // no not updated certs
    int numOfNotUpdatedCerts = notUpdatedCerts.size();
    // When nothing failed, a fresh empty array is returned, so callers never receive null.
    if (numOfNotUpdatedCerts == 0) {
      return new X509Certificate[0];
    }
    
    // fill buffer X509Certificate[]
    X509Certificate[] certs = new X509Certificate[numOfNotUpdatedCerts];
    int i = 0;
    for (Iterator it = notUpdatedCerts.iterator(); it.hasNext(); i++) {
      certs[i] = (X509Certificate) it.next();
    }
    return certs;
  }
  
  /**
   * Adds a trust store to the underlying truststore table
   * 
   * @param trustStoreProfile TrustStoreProfile - The profile describing the truststore
   * @param tid TransactionId - Transaction id for logging
   * @throws TrustStoreException - If the truststore could not be created from the profile
   * @throws NullPointerException If parameter <i>trustStoreProfile</i> is passed as <code>null</code>
   */
  private synchronized void addTrustStoreToStores(TrustStoreProfile trustStoreProfile, TransactionId tid) 
      throws TrustStoreException {

    if (trustStoreProfile == null) {
      throw new NullPointerException("Parameter \"trustStoreProfile\" must not be null.");
    }
     
    // is the trust store already registered
    String id = trustStoreProfile.getId();
    // A duplicate id is ignored and the existing truststore is kept. The factory is not called, so
    // the new profile's other settings have no effect.
    if (trustStores_.containsKey(id)) { 
      log_.info(tid, "Truststore \"" + id + "\" already supported by this updater.", null);
      return;  // do nothing
    }

    // do obtain trust store
    TrustStore trustStore = TrustStoreFactory.getInstance(trustStoreProfile, tid);
    // The key is the profile id, the same one removeTrustStore() later uses to find the entry.
    trustStores_.put(trustStoreProfile.getId(), trustStore);
  }
  
  /**
   * Adds the certstore described by the given parameters to the underlying certstores, 
   * unless a certstore with the same id is already registered.
   * 
   * @param certStoreParams CertStoreParameters - The params used for creating the certstore
   * @param tid TransactionId - A transaction id for logging
   * @throws CertStoreException If the certstore is read only or cannot be created
   * @throws NullPointerException If parameter <i>certStoreParams</i> is passed as <code>null</code>
   */
  private synchronized void addCertStoreToStores(CertStoreParameters certStoreParams, 
      TransactionId tid) throws CertStoreException {
    
    if (certStoreParams == null) {
      throw new NullPointerException("Parameter \"certStoreParams\" must not be null.");
    }
       
    String certStoreId = certStoreParams.getId();
    // If the id is already registered, the read-only check and store creation are skipped
    // entirely, so a read-only duplicate raises no exception.
    if (!certStores_.containsKey(certStoreParams.getId())) {
      
      // check if readonly
      if (certStoreParams.isReadOnly()) {
        throw new CertStoreException("Error adding certstore to store updater. " +
            "Certstore " + "\"" + certStoreParams.getId() + "\"" + " is read only.",
            null, getClass().getName() + ":5");
      }
      
      CertStore certStore = CertStoreFactory.getInstance(certStoreParams, tid);    
      // The entry is keyed by the parameters' id, which removeCertStore() uses to look it up.
      certStores_.put(certStoreParams.getId(), certStore);
    }
    else {
      log_.info(tid, "Certstore \"" + certStoreId + "\" already supported by this updater.", null);
    }
  }
  
  /**
   * Initializes the StoreUpdater with given parameters by creating the certstores 
   * and truststores.
   * 
   * @param certStoreParameters CertStoreParameters[] - The params used for creating certstores
   * @param trustStoreProfiles TrustStoreProfile[] - The profiles describing the truststores
   * @param tid TransactionId - Transaction id for logging
   * @throws TrustStoreException - If a truststore could not be created
   * @throws CertStoreException - If a certstore is read only or could not be created
   */
  private void initialize(CertStoreParameters[] certStoreParameters, 
      TrustStoreProfile[] trustStoreProfiles, TransactionId tid) 
      throws CertStoreException, TrustStoreException {
    
    // Set only when at least one non-empty array was processed. Two empty arrays therefore fail
    // here even though the constructor's null check passed.
    boolean storesCreated = false;
    
    // create the certstores
    if (certStoreParameters != null) {
            
      // get number
      int numOfCertStores = certStoreParameters.length;
      if (numOfCertStores > 0) {
        // Capacity matches the number of parameter sets. Duplicate ids among them collapse into
        // one entry without an error.
        certStores_ = new Hashtable/*String, CertStore*/(numOfCertStores);
        // iterate through all profiles and add
        for (int i = 0; i < numOfCertStores; i++) {
          CertStoreParameters currentCertStoreParameters = certStoreParameters[i];
          
          // add to list
          addCertStoreToStores(currentCertStoreParameters, tid);
        }
        
        // set to true
        storesCreated = true;
      }
    }
    
    // create the truststores
    if (trustStoreProfiles != null) {
      
      // get number
      int numOfTrustStores = trustStoreProfiles.length;
      if (numOfTrustStores > 0) {
        // Duplicate profile ids in the array leave only the first truststore created for that id.
        trustStores_ = new Hashtable/*String, TrustStore*/(numOfTrustStores);
        for (int i = 0; i < numOfTrustStores; i++) {
          TrustStoreProfile trustStoreProfile = trustStoreProfiles[i];

          // add to list
          addTrustStoreToStores(trustStoreProfile, tid);
        }
        
        // set to true
        storesCreated = true;
      }
    }
    
    // raise exception when no store was created
    if (!storesCreated) {
      // A null and an empty array together, or two empty arrays, end here rather than in the
      // NullPointerException the constructor throws for two nulls.
      throw new IllegalArgumentException("Neither \"certStoreParameters\" not \"trustStoreProfiles\" " +
          "specified.");
    }
  }
}
