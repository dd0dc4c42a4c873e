package iaik.pki.store.certstore;

import iaik.logging.TransactionId;

/**
 * Builds the certificate stores of one type for the {@link CertStoreFactory}.
 */
public interface CertStoreHandler {

  /**
   * Returns the store described by the parameters.
   *
   * @param params the parameters of the store
   * @param transactionId a unique identifier for maintaining state.
   * @return the store
   * @throws CertStoreException if the store cannot be created
   */
  CertStore getCertStore(CertStoreParameters params, TransactionId transactionId)
      throws CertStoreException;

  /**
   * Returns the store type this handler builds; it is the key the factory registers it under.
   *
   * @return the type
   */
  String getSupportedCertStoreType();
}
