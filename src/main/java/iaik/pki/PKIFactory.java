package iaik.pki;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.ServiceOrderCertificateStatusChecker;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certinfo.CertInfoStoreFactory;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreFactory;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.RevocationFactory;
import iaik.pki.store.revocation.archive.Archive;
import iaik.pki.store.revocation.archive.ArchiveFactory;
import iaik.pki.store.truststore.TrustStore;
import iaik.pki.store.truststore.TrustStoreFactory;

/**
 * Entry point of the PKI module. {@link #configure(PKIConfiguration, TransactionId)} opens the
 * configured certificate stores, the cache of certificate information and revocation checking;
 * {@link #getPKIModule(PKIProfile)} then gives a PKIModule bound to the trust store of a profile.
 */
public class PKIFactory {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * The single instance.
   */
  protected static PKIFactory instance_;

  /**
   * The configuration in force, null until configured.
   */
  protected PKIConfiguration configuration_;

  /**
   * The cache of certificate information over the configured certificate stores.
   */
  protected CertInfoStore certInfoStore_;

  /**
   * The checker used when a profile asks for revocation checking, null if revocation checking is
   * not configured.
   */
  protected CertificateStatusChecker certificateStatusChecker_;

  protected PKIFactory() {
  }

  /**
   * Returns the single instance.
   *
   * @return the PKIFactory
   */
  public static synchronized PKIFactory getInstance() {
    if (instance_ == null) {
      instance_ = new PKIFactory();
    }
    return instance_;
  }

  /**
   * Configures the PKI module: opens the certificate stores, creates the cache of certificate
   * information over them and sets up revocation checking. A later call replaces the
   * configuration.
   *
   * @param configuration the configuration
   * @param tid the transaction id for logging
   * @throws PKIException if a store or revocation checking cannot be set up
   */
  public synchronized void configure(PKIConfiguration configuration, TransactionId tid)
      throws PKIException {
    if (configuration == null) {
      throw new NullPointerException("PKI configuration must not be null");
    }
    CertStoreParameters[] parameters = configuration.getCertStoreParameters();
    CertStore[] certStores = new CertStore[parameters.length];
    for (int i = 0; i < parameters.length; i++) {
      log_.debug(tid, "Opening cert store " + parameters[i].getId(), null);
      certStores[i] = CertStoreFactory.getInstance(parameters[i], tid);
    }
    certInfoStore_ = CertInfoStoreFactory.createCertInfoStore(certStores);

    // revocation: the archive if one is configured, the revocation source store over it, and the
    // checker asking CRL and OCSP in the service order of the profile
    Archive archive = null;
    if (configuration.getArchiveConfiguration() != null) {
      ArchiveFactory.getInstance().configure(configuration.getArchiveConfiguration(), tid);
      archive = ArchiveFactory.getInstance().getArchive();
    }
    RevocationFactory.getInstance(tid).configure(configuration.getRevocationConfiguration(),
        archive, tid);
    ServiceOrderCertificateStatusChecker checker = new ServiceOrderCertificateStatusChecker();
    checker.configure(configuration.getRevocationConfiguration(), tid);
    certificateStatusChecker_ = checker;

    configuration_ = configuration;
    log_.info(tid, "PKI module configured", null);
  }

  /**
   * Returns a PKIModule for the given profile, bound to the trust store of the profile.
   *
   * @param profile the profile
   * @return the PKIModule
   * @throws PKIException if the factory is not configured or the trust store cannot be opened
   */
  public synchronized PKIModule getPKIModule(PKIProfile profile) throws PKIException {
    if (profile == null) {
      throw new NullPointerException("PKI profile must not be null");
    }
    if (configuration_ == null) {
      throw new PKIException("PKI module not configured", null, getClass().getName() + ":1");
    }
    TrustStore trustStore = TrustStoreFactory.getInstance(profile.getTrustStoreProfile(), null);
    return new PKIModuleImpl(profile, trustStore, certInfoStore_,
        configuration_.getValidationConfiguration(), certificateStatusChecker_);
  }
}
