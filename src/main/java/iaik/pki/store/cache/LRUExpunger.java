package iaik.pki.store.cache;

import iaik.pki.utils.Constants;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An ExpungeStrategy instance that actually remembers objects cached/retrieved in/from the cache
 * (put/get methods). It maintains a SortedSet plus a Hashtable in which objects are saved together
 * with a timestamp that is NOT Cache.ALIVE - the timestamp represents the time when the object was
 * cached/retrievied. Each put/get call updates the time ticker and this timestamp. This way we get
 * to know the (relative) age of an object that has been cached / retrieved from the cache. The
 * method getExpungeKeys() simply returns the object that has the oldest timestamp (that hasn't
 * been accessed for the longest time).
 *
 */
class LRUExpunger
  implements ExpungeStrategy {

  /**
   * The time objects, sorted by their time stamp
   */
  protected SortedSet timeSet_;

  /**
   * A hashtable for quick retrieval of the (TimeObject) key of the object with the key <code>key</code>
   */
  protected Hashtable keyTime_;

  /**
   * Our incrementing time stamp...
   */
  protected long tic_ = 0;

  /**
   * This ExpungeStrategy's Cache instance
   */
  protected Cache cache_;

  /**
   * The set's order comes from TimeObject's comparator, which sorts by time stamp, so first() is
   * always the entry touched longest ago. keyTime_ maps each cache key to its single TimeObject,
   * so both structures always hold the same entries.
   */
  public LRUExpunger() {
    timeSet_ = new TreeSet(TimeObject.getComparator());
    keyTime_ = new Hashtable();
  }


  /**
   * To achieve some kind of strictly monotonic behaviour...
   *
   * @return the next time stamp
   */
  public synchronized Long getTic() {
    // Post-increment hands out the old value, so the first stamp is 0, then 1, 2 and so on. Being
    // synchronized, no two callers receive the same stamp, which keeps TimeObjects from colliding
    // in the sorted set.
    return new Long(tic_++);
  }

  /**
   * @see iaik.pki.store.cache.ExpungeStrategy#addCalled(java.lang.Object)
   */
  public void addCalled(Object key) {
    // create time stamp
    Long time = getTic();
    // see, if there's already an object in the cache with that key
    TimeObject to = (TimeObject)keyTime_.get(key);
    // A key that is added again keeps its TimeObject and only gets a fresh stamp, so it is never
    // tracked twice.
    if (to != null) {
      // then just update the time object...
      timeSet_.remove(to);
      to.setTime(time);
      timeSet_.add(to);
    } else {
      // create new time object..
      to = new TimeObject(key, time);
      timeSet_.add(to);
      keyTime_.put(key, to);
    }
  }

  /**
   * @see iaik.pki.store.cache.ExpungeStrategy#removeCalled(java.lang.Object)
   */
  public void removeCalled(Object key) {
    // remove the object
    TimeObject to = (TimeObject)keyTime_.get(key);
    // Removing a key that was never added, or was already removed, does nothing.
    if (to != null) {
      timeSet_.remove(to);
      keyTime_.remove(key);
    }
  }

  /**
   * @see iaik.pki.store.cache.ExpungeStrategy#getCalled(java.lang.Object)
   */
  public void getCalled(Object key) {
    // remove the object
    TimeObject to = (TimeObject)keyTime_.get(key);
    // Reading a key that is not tracked leaves the order unchanged. Only addCalled starts tracking
    // a key.
    if (to != null) {
      timeSet_.remove(to);
      // update time object
      to.setTime(getTic());
      // and readd it...
      timeSet_.add(to);
    }
  }

  /**
   * @see iaik.pki.store.cache.ExpungeStrategy#getExpungeKeys()
   */
  public Object[] getExpungeKeys() {
    // first() on an empty TreeSet throws NoSuchElementException, so this must only be called while
    // at least one key is tracked. Exactly one key, the least recently added or read, is returned.
    TimeObject to = (TimeObject)timeSet_.first();
    return new Object[] {to.key_};
  }

  public String toString() {
    // just for debugging
    StringBuffer sb = new StringBuffer("LRU contents: ");
    sb.append(Constants.LINE_SEPARATOR);
    for (Iterator i = timeSet_.iterator(); i.hasNext(); ) {
      sb.append(i.next().toString());
      sb.append(Constants.LINE_SEPARATOR);
    }
    return sb.toString();
  }

  /**
   * Returns a fresh expunger with empty state and no cache set. Nothing is copied from this one.
   */
  public ExpungeStrategy newInstance() {
    return new LRUExpunger();
  }

  /**
   * @see iaik.pki.store.cache.ExpungeStrategy#setCache(iaik.pki.store.cache.Cache)
   */
  public void setCache(Cache cache) {
    cache_ = cache;
  }
}
