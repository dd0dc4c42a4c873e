package iaik.pki.store.observer;

/**
 * Marks the data an {@link Observable} hands to its {@link Observer}s when it changes.
 */
public interface NotificationData {
}
