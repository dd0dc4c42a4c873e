package iaik.pki.store.truststore;

import iaik.logging.TransactionId;

import java.util.Hashtable;

/**
 * Base class for TrustStoreHandler implementations.<br/>
 * <br/>
 * Implements {@link #getTrustStore(TrustStoreProfile, TransactionId)}. If a trust store with a
 * certain ID is requested, the implementation looks up the profile id in a
 * hashtable. If a new TrustStore has to be returned the method 
 * {@link #createNewStore(TrustStoreProfile, TransactionId)} is used.<br/>
 * <br/>
 * Implementation notes: It is presumed that only one thread at a time will call
 * {@link #getTrustStore(TrustStoreProfile, TransactionId)}. Synchronization between multiple
 * threads has to be done from outside.
 */
public abstract class AbstractTrustStoreHandler implements TrustStoreHandler {

	/**
	 * Map that holds TrustStores per profile id.
	 */
	protected Hashtable stores_ = new Hashtable();
	
	/**
	 * Protected default constructor.
	 */
	protected AbstractTrustStoreHandler() {
		super();
	}

	/**
	 * Note: In this implementation the TrustStore objects are cached, i.e. they
	 * aren't freshly built for every request and a map is kept of TrustStores 
	 * that have already been requested.
	 * {@inheritDoc}
	 * @see iaik.pki.store.truststore.TrustStoreHandler#getTrustStore(
	 * iaik.pki.store.truststore.TrustStoreProfile, iaik.logging.TransactionId)
	 */	
	public TrustStore getTrustStore(TrustStoreProfile profile, TransactionId tid) 
	throws TrustStoreException {
		
		// A null profile is rejected before any lookup, so the type check below never sees null.
		if (profile == null) {
			throw new NullPointerException("profile mustn't be null");
		}
		
		// Profiles of another type are refused here, so this handler's cache only ever holds
		// stores of its own supported type.
		if (!profile.getType().equals(getSupportedType())) {
			throw new TrustStoreException("Cannot handle this trust store type", null, getClass().getName() + ":1");
		}
		
		// Stores are cached by profile id alone, so two profiles with the same id share one store
		// even if their other settings differ.
		if (stores_.containsKey(profile.getId())) {
			// we already created an object
			return (TrustStore)stores_.get(profile.getId());
		} else {
			// we have never created a truststore with this profile give it a try
			TrustStore ts = createNewStore(profile, tid);
			// Reached only when createNewStore returned normally; if it throws, nothing is cached
			// and the next call tries again.
			stores_.put(profile.getId(), ts);
			return ts;
		}
	}
	
	/**
	 * Returns a new TrustStore instance.
	 * @param profile the profile for which to create a TrustStore.
	 * @param tid the TransactionId which can be used in TrustStore creation
	 * @throws TrustStoreException if creating the TrustStore fails.
	 * @return TrustStore a freshly created TrustStore.
	 */
	protected abstract TrustStore createNewStore(TrustStoreProfile profile, TransactionId tid)
	throws TrustStoreException;
	
}
