package iaik.pki.store.cache;

/**
 * Decides which entries a full {@link Cache} removes. The cache tells the strategy of every add,
 * remove and get.
 */
public interface ExpungeStrategy {

  /**
   * Called when an object is added to the cache.
   *
   * @param key the key of the object
   */
  public void addCalled(Object key);

  /**
   * Called when an object is removed from the cache.
   *
   * @param key the key of the object
   */
  public void removeCalled(Object key);

  /**
   * Called when an object is read from the cache.
   *
   * @param key the key of the object
   */
  public void getCalled(Object key);

  /**
   * Returns the keys of the entries to remove next.
   *
   * @return the keys
   */
  public Object[] getExpungeKeys();

  /**
   * Returns a new strategy of the same kind with empty state.
   *
   * @return the new strategy
   */
  public ExpungeStrategy newInstance();

  /**
   * Sets the cache this strategy works for.
   *
   * @param cache the cache
   */
  public void setCache(Cache cache);
}
