package iaik.pki.store.truststore.db2truststore;

import iaik.logging.TransactionId;
import iaik.pki.store.truststore.AbstractTrustStoreHandler;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreCache;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreProfile;

/**
 * TrustStoreHandler implementation for building {@link DB2TrustStore} instances.
 * Implements the abstract methods from {@link AbstractTrustStoreHandler} base class.
 */
public class DB2TrustStoreHandler extends AbstractTrustStoreHandler {

	/**
	 * @see iaik.pki.store.truststore.TrustStoreHandler#getSupportedType()
	 * {@inheritDoc}
	 */
	public String getSupportedType() {
		// This string is the key under which TrustStoreFactory registers this handler, and it must
		// match the profile type.
		return "db2";
	}

	/**
	 * Creates a new cached TrustStore based on a DB2 database.
	 * @see iaik.pki.store.truststore.AbstractTrustStoreHandler#createNewStore(
	 *      iaik.pki.store.truststore.TrustStoreProfile, iaik.logging.TransactionId)
	 * {@inheritDoc} 
	 */
	protected TrustStore createNewStore(TrustStoreProfile profile, TransactionId tid)
	throws TrustStoreException {
		// Every DB2 store is wrapped in a TrustStoreCache, so trust lookups are cached per store.
		// AbstractTrustStoreHandler then caches the wrapper per profile id.
		return new TrustStoreCache(new DB2TrustStore(profile, tid));
	}
}
