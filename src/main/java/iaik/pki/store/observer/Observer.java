package iaik.pki.store.observer;

/**
 * Receives the changes of the {@link Observable}s it is registered with.
 */
public interface Observer {

  /**
   * Called by an observable when it changes.
   *
   * @param data the description of the change
   */
  public void notify(NotificationData data);
}
