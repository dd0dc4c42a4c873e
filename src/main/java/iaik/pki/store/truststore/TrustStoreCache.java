package iaik.pki.store.truststore;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.PKIRuntimeException;
import iaik.pki.store.cache.Cache;
import iaik.pki.store.cache.CacheFactory;
import iaik.pki.utils.UtilsException;
import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * A Decorator for TrustStores that keeps a cache of the trust status of
 * certificates.<br/>
 * <br/>
 * TrustStore instances should be obtained by a factory so creating TrustStores
 * backed by an Cache can be handled centrally.<br/>
 * <br/>
 * The cache size can be configured using the Configuration mechanism. The following 
 * parameters are interpreted:<br/>
 * <ul>
 * <li>
 * <code>TrustStoreCache.CacheSize</code>: The size of the cache as an integer.<br/>
 * </li>
 * <li>
 * <code>TrustStoreCache.InMemoryCacheSize</code>: The entries held in memory as a number.<br/>
 * Badly chosen sizes may result in emptying the cache frequently, which will result in poor 
 * performance.
 * </li>
 * </ul>
 * <br/>
 * Synchronization: The current implementation is not performance optimized. It synchronizes 
 * the required methods to make the implementation thread safe.
 * The methods {@link #addCertificate(X509Certificate, TransactionId)} and 
 * {@link #removeCertificate(X509Certificate, TransactionId)} need to be synchronized.
 */
public class TrustStoreCache implements TrustStore {

	/**
	 * Default size of the cache.
	 */
	public static final int CACHE_SIZE = 10;
	
	/**
	 * Default size of the in memory entry cache.
	 */
	public static final int CACH_IN_MEMORY_SIZE = 5;
	
	/**
	 * Key used to retrieve the cache size from the configuration.
	 */
	public static final String CACHE_KEY = "TrustStoreCache.CacheSize";
	
	/**
	 * Key used to retrieve the memory cache size from the configuration.
	 */
	public static final String IN_MEMORY_KEY = "TrustStoreCache.InMemoryCacheSize";
	
	/**
	 * Dummy entry holding a Boolean TRUE, used internally in the cache.
	 */
	protected static final Boolean TRUSTED = new Boolean(true);
	
	/**
	 * Dummy entry holding a Boolean FALSE, used internally in the cache.
	 */
	protected static final Boolean UNTRUSTED = new Boolean(false);
	
	/**
	 * Log for iaik.pki.
	 */
	protected static Log log_ = LogFactory.getLog("pki");
	
	/**
	 * The cache size used in new caches, obtained from the configuration at startup.
	 */
	protected static int cacheSize_ = Configurator.getPKIPropertyAsInt(CACHE_KEY, CACHE_SIZE);
	
	/**
	 * The in-memory cache size used in new caches, obtained from the configuration at startup.
	 */
	protected static int inMemoryCacheSize_ = Configurator.getPKIPropertyAsInt(IN_MEMORY_KEY,
			CACH_IN_MEMORY_SIZE);

	/**
	 * The Cache used (obtained from an factory).
	 */
	protected Cache cache_;

	/**
	 * The Truststore for which this object acts as a decorator.
	 */
	protected TrustStore delegate_;

	/**
	 * An instance of a cache key, reused for lookups to avoid creating new keys.
	 */
	protected ByteArrayKey cacheKey_ = new ByteArrayKey(null);
	
	/**
	 * Creates a new TrustStoreCache calling methods on a delegate with a default cache size.
	 * The default size is read from the configuration parameter
	 * <code>TrustStoreCache.CacheSize</code> or set to TrustStoreCache.CACHE_SIZE
	 * @param delegate The truststore used. must not be null.
	 */
	public TrustStoreCache(final TrustStore delegate) {
		if (delegate == null) {
			throw new NullPointerException("Cannot build a cache with null as delegate");
		}
		
		this.delegate_ = delegate;
		
		try {
			// Every instance reads the size settings loaded once when the class initialised, so
			// changing the configuration later has no effect on new caches.
			this.cache_ = CacheFactory.getInstance(false, cacheSize_, inMemoryCacheSize_);
		} catch (UtilsException ue) {
			ue.printStackTrace();
			// The constructor declares no checked exception, so a failure to get a cache is
			// wrapped in a runtime exception.
			throw new PKIRuntimeException("Cannot get cache instance", ue, getClass().getName() + ":1");
		}
	}
	
	/**
	 * Looks up the trust status of the certificate in the cache. If it is not cached
	 * yet, the delegate is asked and its answer is added to the cache.
	 * 
	 * @param cert the Certificate for which to get the values.
	 * @param tid the TransactionId for logging.
	 * @return true iff the certificate cert is trusted.
	 */
	public synchronized boolean isCertificateTrusted(final X509Certificate cert, final TransactionId tid) {
		// cacheKey_ is one shared, mutable instance. This method and the add and remove methods
		// must stay synchronized, or another thread could change the key between set and lookup.
		this.cacheKey_.set(cert.getFingerprintSHA());
		Object trusted = this.cache_.getFromCache(this.cacheKey_);

		// Only a missing entry means "not cached". A stored UNTRUSTED is a real answer and is
		// returned without asking the delegate.
		if (trusted == null) {
			// the certificate wasn't in the cache yet => ask the delegate
			if (this.delegate_.isCertificateTrusted(cert, tid)) {
				// store a clone since cacheKey_ is reused for later lookups
				this.cache_.addToCache(this.cacheKey_.clone(), TRUSTED);
				return true;
			} else {
				// store a clone since cacheKey_ is reused for later lookups
				this.cache_.addToCache(this.cacheKey_.clone(), UNTRUSTED);
				return false;
			}
		} else {
			// Entries only ever hold the TRUSTED or UNTRUSTED Boolean, so this cast always
			// succeeds.
			return ((Boolean)trusted).booleanValue();
		}
	}

	/**
	 * Not optimized at all, calls equivalent function from delegate and does no caching.
	 * @see iaik.pki.store.truststore.TrustStore#getTrustedCertificates(iaik.logging.TransactionId)
	 * {@inheritDoc}
	 */
	public Set getTrustedCertificates(final TransactionId tid) throws TrustStoreException {
		// This call bypasses the cache and does not fill it.
		return this.delegate_.getTrustedCertificates(tid);
	}
	
	/**
	 * Adds a certificate to the delegate TrustStore and removes its entry from the Cache.
	 * @param cert the Certificate to be added.
	 * @param tid the TransactionId for logging.
	 * @return true iff the entry was added successfully.
	 * @throws TrustStoreException if adding fails.
	 */
	public synchronized boolean addCertificate(final X509Certificate cert, final TransactionId tid) 
	throws TrustStoreException {
		
		/* try to be safe here - no matter what we know: if an entry exists
		 * simply remove it from the cache */
		this.cacheKey_.set(cert.getFingerprintSHA());
		// The entry is dropped before the delegate changes, so an earlier UNTRUSTED answer cannot
		// outlive the add. It is dropped even if the delegate then fails, which only costs a later
		// lookup.
		this.cache_.removeFromCache(this.cacheKey_);
		
		return this.delegate_.addCertificate(cert, tid);
	}

	/** 
	 * Removes a certificate from the underlying TrustStore and also from the cache.
	 * @param cert the Certificate to be removed.
	 * @param tid the TransactionId for logging.
	 * @return true iff the entry was removed correctly
	 * @throws TrustStoreException if the entry cannot be removed correctly.
	 */
	public synchronized boolean removeCertificate(final X509Certificate cert, final TransactionId tid) 
	throws TrustStoreException {
		
		this.cacheKey_.set(cert.getFingerprintSHA());
		/* try to be safe here - no matter what we know: if an entry exists
		 * simply remove it from the cache */
		this.cache_.removeFromCache(this.cacheKey_);
	
		// As in addCertificate, the cached answer is already gone whatever the delegate returns,
		// so the next lookup asks the delegate again.
		return this.delegate_.removeCertificate(cert, tid);
	}
}
