package iaik.pki;

import iaik.pki.pathvalidation.ValidationConfiguration;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.archive.ArchiveConfiguration;

/**
 * The deployment-wide configuration of the PKI module, handed to
 * {@link PKIFactory#configure(PKIConfiguration, iaik.logging.TransactionId)}.
 */
public interface PKIConfiguration {

  /**
   * Returns the parameters of the certificate stores searched for issuer certificates.
   *
   * @return the certificate store parameters
   */
  public CertStoreParameters[] getCertStoreParameters();

  /**
   * Returns the configuration of path validation.
   *
   * @return the validation configuration
   */
  public ValidationConfiguration getValidationConfiguration();

  /**
   * Returns the configuration of revocation checking.
   *
   * @return the revocation configuration
   */
  public RevocationConfiguration getRevocationConfiguration();

  /**
   * Returns the configuration of the archive of revocation information.
   *
   * @return the archive configuration, or null if nothing is archived
   */
  public ArchiveConfiguration getArchiveConfiguration();
}
