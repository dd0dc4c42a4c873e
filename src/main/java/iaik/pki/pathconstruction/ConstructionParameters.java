package iaik.pki.pathconstruction;

import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.truststore.TrustStore;

/**
 * The parameters of certificate path construction.
 */
public class ConstructionParameters {

  /**
   * The end certificate.
   */
  protected CertInfo eeCertificate_;

  /**
   * The trust store whose certificates end a path.
   */
  protected TrustStore trustStore_;

  /**
   * Whether all paths are constructed, or only the first.
   */
  protected boolean constructAllChains_;

  /**
   * Whether the certificate stores are searched for issuers.
   */
  protected boolean searchCertStores_;

  /**
   * Whether issuers are downloaded from the authority info access of certificates.
   */
  protected boolean useAuthorityInfoAccess_;

  /**
   * Creates new construction parameters.
   *
   * @param eeCertificate the end certificate
   * @param trustStore the trust store whose certificates end a path
   * @param constructAllChains whether all paths are constructed, or only the first
   * @param searchCertStores whether the certificate stores are searched for issuers
   * @param useAuthorityInfoAccess whether issuers are downloaded from the authority info access
   */
  public ConstructionParameters(CertInfo eeCertificate, TrustStore trustStore,
      boolean constructAllChains, boolean searchCertStores, boolean useAuthorityInfoAccess) {
    eeCertificate_ = eeCertificate;
    trustStore_ = trustStore;
    constructAllChains_ = constructAllChains;
    searchCertStores_ = searchCertStores;
    useAuthorityInfoAccess_ = useAuthorityInfoAccess;
  }

  public CertInfo getEECertificate() {
    return eeCertificate_;
  }

  public TrustStore getTrustStore() {
    return trustStore_;
  }

  public boolean constructAllChains() {
    return constructAllChains_;
  }

  public boolean searchCertStores() {
    return searchCertStores_;
  }

  public boolean useAuthorityInfoAccess() {
    return useAuthorityInfoAccess_;
  }
}
