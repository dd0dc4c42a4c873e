package iaik.pki.store.truststore.db2truststore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.db2.DB2Store;
import iaik.pki.store.db2.DB2StoreException;
import iaik.pki.store.db2.DB2StoreFactory;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Set;

/**
 * TrustStore-implementation backed by a DB2Store.
 * 
 * @exclude
 */
public class DB2TrustStore implements TrustStore {

	/**
	 * log for iaik.pki.
	 */
	protected static Log log_; 
	
	/**
	 * A reference to the underlying store managing the actual database access.
	 */
	protected DB2Store db2Store_;
	
	/**
	 * The profile id parsed as an integer.
	 */
	protected int profileId_;

	/**
	 * Initializes the log_.
	 */	
	static {
		log_ = LogFactory.getLog("pki");
	}
	
	/**
	 * Creates a new TrustStore using a DB2Store to store the data.
	 * @param profile the TrustStoreProfile describing aspects of this store.
	 * @param tid the TransactionId used for logging any operations caused by this call.
	 * @throws TrustStoreException iff creating a DB2Store instance fails or the profile id
	 * is not an integer.
	 */	
	public DB2TrustStore(final TrustStoreProfile profile, final TransactionId tid) 
	throws TrustStoreException {
		try {
			// The store is obtained from the profile URI before the id is parsed, so a bad id
			// still fails only after the store has been looked up.
			db2Store_ = DB2StoreFactory.getInstance(profile.getURI(), tid);
		} catch (DB2StoreException dbse) {
			throw new TrustStoreException("Error getting DB2 store", dbse, getClass().getName() + ":1");
		}
		
		try {
			// DB2 rows are keyed by an integer profile id. An id such as "7" works, while "abc"
			// fails here with TrustStoreException.
			profileId_ = Integer.parseInt(profile.getId());
		} catch (NumberFormatException nfe) {
			log_.error(tid, "profile id must be a parsable integer", nfe);
			throw new TrustStoreException("DB2Truststore expects a parasable integer as id string", nfe, 
					getClass().getName() + ":2");
		}
	}
		
	
	/**
	 * Checks if this DB2Store contains the given trusted Certificate.
	 * 
	 * @param cert the Certificate to check
	 * @param tid the TransactionId to use for logging.
	 * @return true if this DB2Store contains the given trusted Certificate.
	 */
	public boolean isCertificateTrusted(final X509Certificate cert, final TransactionId tid) {
		try {
			// Database errors are logged and reported as "not trusted" rather than thrown.
			// TrustStoreCache then caches that false as UNTRUSTED until the certificate is added
			// or removed.
			return db2Store_.isCertificateTrusted(
				db2Store_.getCertificateId(cert), profileId_, tid);
		} catch (DB2StoreException dbse) {
			log_.fatal(tid, "Cannot check trust status of certificate", dbse);
		}
		return false;
	}


	/**
	 * Returns a set of all trusted certificates that are stored in this DB2Store.
	 * 
	 * @param tid the TransactionId to use for logging.
	 * @return a set of all trusted certificates
	 * @throws TrustStoreException if something goes wrong on retrieval.
	 */
	public Set getTrustedCertificates(final TransactionId tid) throws TrustStoreException {
		Set s = new HashSet();
		
		try {
			X509Certificate[] certs = db2Store_.getTrustedCertificates(profileId_, tid);
			// The Set drops duplicate certificates, so its size may be smaller than the array
			// length.
			for (int i = 0; i < certs.length; i++) {
				s.add(certs[i]);
			}
			return s;
		} catch (DB2StoreException dbse) {
			log_.error(tid, "Cannot get set of trusted certificates", dbse);
			throw new TrustStoreException("Cannot get set of trusted certificates", dbse, 
					getClass().getName() + ":74");
		}
	}


	/**
	 * Adds a Certificate to the trusted Certificate store.
	 * 
	 * @param cert the Certificate to be trusted
	 * @param tid the TransactionId to use for logging.
	 * @return true iff the Certificate was added, false if the database access failed.
	 * @throws TrustStoreException declared by the interface.
	 */
	public boolean addCertificate(final X509Certificate cert, final TransactionId tid)
	throws TrustStoreException {
		try {
			// The certificate is stored first so that getCertificateId can find an id for it in
			// the next step.
			db2Store_.storeCertificate(cert, tid);
			db2Store_.setTrustedCertificate(db2Store_.getCertificateId(cert), profileId_, tid);
			return true;
		} catch (DB2StoreException dbse) {
			log_.error(tid, "Cannot add trusted certificate", dbse);
			// Failures are returned as false, not thrown, so callers must check the result.
			return false;
		}
	}


	/**
	 * Removes a Certificate from the set of trusted Certificates in this DB2Store.
	 * 
	 * @param cert the Certificate to be removed
	 * @param tid the TransactionId to use for logging.
	 * @return true iff the Certificate was marked untrusted, false if the database access failed.
	 * @throws TrustStoreException declared by the interface.
	 */	
	public boolean removeCertificate(final X509Certificate cert, final TransactionId tid) 
	throws TrustStoreException {
		try {
			// Only the trust mark for this profile is cleared. The stored certificate row stays in
			// the database.
			db2Store_.setCertificateUntrusted(db2Store_.getCertificateId(cert),
					profileId_, tid);
			return true;
		} catch (DB2StoreException dbse) {
			log_.error(tid, "Cannot remove trusted certificate", dbse);
			return false;
		}
	}

	/**
	 * For internal use.
	 * @return the internal DB2Store used. This method is meant for internal use of
	 * 		   iaik.pki.store.truststore only!
	 */
	public DB2Store getDB2Store() {
		return this.db2Store_;
	}
}
