package iaik.pki.store.cache;

import java.util.Comparator;

/**
 * A cache key with the time stamp of its last use.
 */
class TimeObject {

  /**
   * Orders time objects by their time stamps.
   */
  private static final Comparator COMPARATOR_ = new Comparator() {
    public int compare(Object o1, Object o2) {
      return ((TimeObject) o1).time_.compareTo(((TimeObject) o2).time_);
    }
  };

  /**
   * The cache key.
   */
  protected Object key_;

  /**
   * The time stamp of the last use.
   */
  protected Long time_;

  /**
   * Creates a new time object.
   *
   * @param key the cache key
   * @param time the time stamp
   */
  protected TimeObject(Object key, Long time) {
    key_ = key;
    time_ = time;
  }

  /**
   * Sets the time stamp.
   *
   * @param time the time stamp
   */
  protected void setTime(Long time) {
    time_ = time;
  }

  /**
   * Returns the comparator that orders time objects by their time stamps.
   *
   * @return the comparator
   */
  protected static Comparator getComparator() {
    return COMPARATOR_;
  }

  public String toString() {
    return key_ + " (" + time_ + ")";
  }
}
