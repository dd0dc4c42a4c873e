package iaik.pki.store.cache;

/**
 * A cache of objects by key.
 */
public interface Cache {

  /**
   * Returns the object cached under the key.
   *
   * @param key the key
   * @return the cached object, or null if none is cached under the key
   */
  public Object getFromCache(Object key);

  /**
   * Caches an object under a key, replacing the object cached under it before. If the cache is
   * full, objects chosen by the expunge strategy are removed first.
   *
   * @param key the key
   * @param value the object to cache
   */
  public void addToCache(Object key, Object value);

  /**
   * Removes the object cached under the key.
   *
   * @param key the key
   * @return the removed object, or null if none was cached under the key
   */
  public Object removeFromCache(Object key);
}
