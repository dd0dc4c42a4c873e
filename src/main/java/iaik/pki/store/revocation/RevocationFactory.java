package iaik.pki.store.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.Configurator;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.cache.Cache;
import iaik.pki.store.cache.CacheFactory;
import iaik.pki.store.revocation.archive.Archive;
import iaik.pki.utils.UtilsException;

/**
 * Revocation Factory
 */
public class RevocationFactory
{

  /**
   * These defaults apply when the PKI properties under CACHE_KEY or IN_MEMORY_KEY are absent. The
   * sizes are read once, when the class loads.
   */
  public static final int CACHE_SIZE = 10;

  public static final int CACH_IN_MEMORY_SIZE = 5;

  /**
   * Property key for revocation cache size
   */
  public static final String CACHE_KEY = "RevocationFactory.CacheSize";

  /**
   * Property key for revocation in memory cache size
   */
  public static final String IN_MEMORY_KEY = "RevocationFactory.InMemoryCacheSize";

  /**
   * Log
   */
  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Instance
   */
  protected static volatile RevocationFactory instance_ = null;

  /**
   * Size of the cache
   */
  protected static int cacheSize_ = Configurator.getPKIPropertyAsInt(CACHE_KEY,
                                                                     CACHE_SIZE);

  /**
   * Size of the in Memory cache
   */
  protected static int inMemoryCacheSize_ = Configurator.getPKIPropertyAsInt(IN_MEMORY_KEY,
                                                                             CACH_IN_MEMORY_SIZE);

  /**
   * Revocation source store
   */
  protected RevocationSourceStore revocationSourceStore_;

  /**
   * Default constructor.
   */
  protected RevocationFactory()
  {
  }

  /**
   * Get instance
   * 
   * @param tid
   *          Transaction ID
   * @return RevocationFactory instance
   */
  public static RevocationFactory getInstance(TransactionId tid)
  {
    // The singleton is created lazily. The second check, made under the class lock, stops two
    // racing threads from each creating an instance.
    if (instance_ == null) {
      synchronized (RevocationFactory.class) {
        if (instance_ == null) {
          instance_ = new RevocationFactory();
        }
      }
    }

    return instance_;
  }

  /**
   * Gets Revocation Source store.
   * 
   * @return Revocation Source store
   * @throws RevocationStoreException
   *           store not configured
   */
  public synchronized RevocationSourceStore getRevocationSourceStore()
      throws RevocationStoreException
  {

    // configure must have run before the store can be handed out.
    if (revocationSourceStore_ == null) {
      throw new RevocationStoreException("Revocation source store not yet configured",
                                         null,
                                         getClass().getName() + ":2");
    }

    return revocationSourceStore_;
  }

  /**
   * Configures the Revocation Source store with a Revocation configuration and an revocation info archive. Must be
   * called once before using the store.
   * 
   * @param revocationConfig
   *          configuration
   * @param archive
   *          archive
   * @param tid
   *          Transaction ID
   * @throws RevocationStoreException
   *           error configuring the store
   */
  public synchronized void configure(RevocationConfiguration revocationConfig,
                                     Archive archive, TransactionId tid)
      throws RevocationStoreException
  {
    RevocationSourceStore delegate;
    Cache cache = null;

    if (revocationConfig == null) {
      throw new NullPointerException("revocation config must not be null");
    }

    if (archive == null) {
      log_.info(tid, "Archiving disabled", null);
    }

    // If the cache cannot be built, the store still works without caching instead of failing.
    try {
      cache = CacheFactory.getInstance(false,
                                       cacheSize_,
                                       inMemoryCacheSize_);
    } catch (UtilsException e) {
      log_.warn(tid, "Can't initialize the cache, caching disabled", e);
      cache = null;
    }

    // create Revocation source store
    delegate = new RevocationSourceStoreImpl();

    // These keys must match the type strings accepted by createRevocationSource and by the store.
    delegate.setRetriever(new CRLRetriever(), "crl");
    delegate.setRetriever(new OCSPRetriever(), "ocsp");

    // Only CRLs are cached. The OCSP cache is null, so OCSP lookups always reach the delegate.
    // Each configure call replaces the store, which drops everything cached so far.
    revocationSourceStore_ = new RevocationSourceStoreCache(delegate,
                                                            cache,
                                                            null);

    // The cache wrapper passes the configuration on to the delegate as well.
    revocationSourceStore_.configure(revocationConfig);

    // A null archive is passed on, so the store skips both archiving and the archive fallback.
    revocationSourceStore_.setArchive(archive);

  }

  /**
   * Create revocation source
   * 
   * @param uri
   *          uri
   * @param type
   *          type
   * @return revocation source
   * @throws RevocationStoreException
   *           error creating source
   */
  public RevocationSource createRevocationSource(String uri, String type)
      throws RevocationStoreException
  {
    if (uri == null) {
      throw new NullPointerException("uri mustn't be null");
    }

    if (type == null) {
      throw new NullPointerException("type mustn't be null");
    }

    // Only "crl" and "ocsp" are known. Any other type is rejected.
    if ("crl".equals(type)) {
      return new CRLRevocationSourceImpl(uri);
    } else if ("ocsp".equals(type)) {
      return new OCSPRevocationSourceImpl(uri);
    } else {
      throw new RevocationStoreException("Revocation type not supported",
                                         null,
                                         getClass().getName() + ":1");
    }
  }
}
