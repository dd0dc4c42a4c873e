package iaik.pki;

import iaik.pki.pathvalidation.ChainingModes;
import iaik.pki.pathvalidation.ValidationConfiguration;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.DefaultDataBaseParameters;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.archive.ArchiveConfiguration;
import iaik.pki.store.revocation.archive.ArchiveParameter;

import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation of PKIConfiguration; it is its own validation and revocation
 * configuration. Defaults: chaining mode "pkix", no archive, nothing archived.
 */
public class DefaultPKIConfiguration
    implements PKIConfiguration, ValidationConfiguration, RevocationConfiguration {

  /**
   * The parameters of the certificate stores.
   */
  protected CertStoreParameters[] certStoreParameters_;

  /**
   * The chaining mode used for all trust anchors.
   */
  protected String chainingMode_ = ChainingModes.PKIX_MODE;

  /**
   * The type of the archive, or null if there is none.
   */
  protected String archiveType_;

  /**
   * The parameters of the archive database.
   */
  protected DefaultDataBaseParameters archiveParameters_;

  /**
   * Whether revocation information from all locations is archived.
   */
  protected boolean doArchiveAll_;

  /**
   * The locations whose revocation information is archived, as "type|location" (type in lower
   * case).
   */
  protected Set archiveRevocationInfo_ = new HashSet();

  /**
   * Creates a new configuration.
   *
   * @param certStoreParameters the parameters of the certificate stores
   */
  public DefaultPKIConfiguration(CertStoreParameters[] certStoreParameters) {
    if (certStoreParameters == null) {
      throw new NullPointerException("Cert store parameters must not be null");
    }
    certStoreParameters_ = certStoreParameters;
  }

  public CertStoreParameters[] getCertStoreParameters() {
    return certStoreParameters_;
  }

  public ValidationConfiguration getValidationConfiguration() {
    return this;
  }

  public RevocationConfiguration getRevocationConfiguration() {
    return this;
  }

  public ArchiveConfiguration getArchiveConfiguration() {
    if (archiveType_ == null) {
      return null;
    }
    return new ArchiveConfiguration() {
      public String getType() {
        return archiveType_;
      }

      public ArchiveParameter getArchiveParameters() {
        return (ArchiveParameter) archiveParameters_;
      }
    };
  }

  /**
   * Sets the archive of revocation information.
   *
   * @param type the type of the archive ("database")
   * @param parameters the parameters of the archive database
   */
  public void setArchive(String type, DefaultDataBaseParameters parameters) {
    archiveType_ = type;
    archiveParameters_ = parameters;
  }

  /**
   * Sets whether revocation information from all locations is archived.
   *
   * @param doArchiveAll true to archive everything
   */
  public void setDoArchiveAll(boolean doArchiveAll) {
    doArchiveAll_ = doArchiveAll;
  }

  /**
   * Sets the chaining mode used for all trust anchors.
   *
   * @param chainingMode "chain" or "pkix"
   */
  public void setChainingMode(String chainingMode) {
    chainingMode_ = chainingMode;
  }

  /**
   * Adds a location whose revocation information is archived.
   *
   * @param type the type of revocation information ("crl" or "ocsp")
   * @param location the location (URI)
   */
  public void setArchiveRevocationInfo(String type, String location) {
    archiveRevocationInfo_.add(type.toLowerCase() + "|" + location);
  }

  /*--------------- ValidationConfiguration ---------------------------------*/

  public String getChainingMode(X509Certificate trustAnchor) {
    return chainingMode_;
  }

  public AlgorithmParameterSpec getPublicKeyParamsAsSpec(X509Certificate trustAnchor) {
    return null;
  }

  public X509Certificate getPublicKeyParamsAsCert(X509Certificate trustAnchor) {
    return null;
  }

  /*--------------- RevocationConfiguration ---------------------------------*/

  public Set getAlternativeDistributionPoints(X509Certificate certificate,
      X509Certificate certificateIssuer, Date concernedDate) {
    return null;
  }

  public boolean archiveRevocationInfo(String location, String type) {
    return doArchiveAll_ || archiveRevocationInfo_.contains(type.toLowerCase() + "|" + location);
  }

  public Integer getCrlRetentionInterval(String url) {
    return null;
  }
}
