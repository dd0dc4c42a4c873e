package iaik.pki.store.truststore.memorytruststore;

import iaik.logging.TransactionId;
import iaik.pki.store.truststore.AbstractTrustStoreHandler;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreProfile;

/**
 * TrustStoreHandler implementation for building {@link MemoryTrustStore} instances.
 */
public class MemoryTrustStoreHandler extends AbstractTrustStoreHandler {

  /**
   * {@inheritDoc}
   *
   * @return memory
   */
  public String getSupportedType() {
    return "memory";
  }

  /**
   * Creates a new, empty memory trust store.
   * {@inheritDoc}
   */
  protected TrustStore createNewStore(TrustStoreProfile profile, TransactionId tid) {
    return new MemoryTrustStore();
  }
}
