package iaik.pki.store.certstore;

import iaik.pki.store.observer.NotificationData;

/**
 * Sent by a {@link CertStore} to its observers after certificates were removed from it.
 */
public interface CertificateRemovedEvent extends NotificationData {
}
