package iaik.pki.store.truststore;

import iaik.logging.TransactionId;

/**
 * Builds the trust stores of one type for the {@link TrustStoreFactory}.
 */
public interface TrustStoreHandler {

  /**
   * Returns the trust store described by the profile.
   *
   * @param profile the profile of the store
   * @param tid the TransactionId for logging.
   * @return the trust store
   * @throws TrustStoreException if the store cannot be created
   */
  TrustStore getTrustStore(TrustStoreProfile profile, TransactionId tid) throws TrustStoreException;

  /**
   * Returns the type of trust store this handler builds; it is the key the factory registers it
   * under.
   *
   * @return the type
   */
  String getSupportedType();
}
