package iaik.pki.store.observer;

/**
 * An object that tells its registered {@link Observer}s of its changes.
 */
public interface Observable {

  /**
   * Registers an observer.
   *
   * @param observer the observer to register
   */
  public void addObserver(Observer observer);

  /**
   * Unregisters an observer.
   *
   * @param observer the observer to unregister
   * @return true if the observer was registered
   */
  public boolean removeObserver(Observer observer);

  /**
   * Notifies all registered observers of a change.
   *
   * @param data the description of the change
   */
  public void notify(NotificationData data);
}
