package iaik.pki.store.truststore.directorytruststore;

import iaik.logging.TransactionId;
import iaik.pki.store.truststore.AbstractTrustStoreHandler;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreException;
import iaik.pki.store.truststore.TrustStoreProfile;

/**
 * TrustStoreHandler implementation for building {@link DirectoryTrustStore} instances.
 */
public class DirectoryTrustStoreHandler extends AbstractTrustStoreHandler {

  /**
   * {@inheritDoc}
   *
   * @return directory
   */
  public String getSupportedType() {
    return "directory";
  }

  /**
   * Opens the directory trust store the profile names.
   * {@inheritDoc}
   */
  protected TrustStore createNewStore(TrustStoreProfile profile, TransactionId tid)
      throws TrustStoreException {
    return new DirectoryTrustStore(profile, tid);
  }
}
