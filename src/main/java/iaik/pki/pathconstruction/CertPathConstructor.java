package iaik.pki.pathconstruction;

import iaik.logging.TransactionId;

/**
 * Constructs certificate paths from an end certificate up to a trusted certificate.
 */
public interface CertPathConstructor {

  /**
   * Constructs the certificate paths of the end certificate of the parameters.
   *
   * @param params the construction parameters
   * @param tid the transaction id for logging
   * @return the constructed paths, possibly none
   * @throws PathConstructionException if the paths cannot be constructed
   */
  public ConstructionResult constructCertPath(ConstructionParameters params, TransactionId tid)
      throws PathConstructionException;
}
