package iaik.pki.store.cache;

import iaik.pki.utils.UtilsException;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the caches of the PKI module: caches held in memory that remove the least recently
 * used entry when full.
 */
public class CacheFactory {

  /**
   * Returns a new cache.
   *
   * @param persistent whether the entries beyond the in-memory size are kept on disk; only memory
   *          caches are available
   * @param size the maximum number of entries
   * @param inMemorySize the maximum number of entries held in memory
   * @return the cache
   * @throws UtilsException if a persistent cache is asked for or a size is not positive
   */
  public static Cache getInstance(boolean persistent, int size, int inMemorySize)
      throws UtilsException {
    if (persistent) {
      throw new UtilsException("Persistent caches are not available", null,
          CacheFactory.class.getName() + ":1");
    }
    int max = Math.min(size, inMemorySize);
    if (max <= 0) {
      throw new UtilsException("Cache size must be > 0", null, CacheFactory.class.getName() + ":2");
    }
    return new MemoryCache(max, new LRUExpunger());
  }

  /**
   * A cache in memory with a maximum number of entries.
   */
  static class MemoryCache implements Cache {

    /**
     * The cached objects by key.
     */
    protected Map entries_ = new HashMap();

    /**
     * The maximum number of entries.
     */
    protected int maxSize_;

    /**
     * The strategy that picks the entries to remove when the cache is full.
     */
    protected ExpungeStrategy expunger_;

    MemoryCache(int maxSize, ExpungeStrategy expunger) {
      maxSize_ = maxSize;
      expunger_ = expunger;
      expunger_.setCache(this);
    }

    public synchronized Object getFromCache(Object key) {
      Object value = entries_.get(key);
      if (value != null) {
        expunger_.getCalled(key);
      }
      return value;
    }

    public synchronized void addToCache(Object key, Object value) {
      while (!entries_.containsKey(key) && entries_.size() >= maxSize_) {
        Object[] keys = expunger_.getExpungeKeys();
        for (int i = 0; i < keys.length; i++) {
          removeFromCache(keys[i]);
        }
      }
      entries_.put(key, value);
      expunger_.addCalled(key);
    }

    public synchronized Object removeFromCache(Object key) {
      expunger_.removeCalled(key);
      return entries_.remove(key);
    }
  }
}
