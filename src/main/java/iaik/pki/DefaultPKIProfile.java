package iaik.pki;

import iaik.asn1.structures.AlgorithmID;
import iaik.pki.store.truststore.TrustStoreProfile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of PKIProfile. Defaults: certificates are added to the stores, no
 * authority info access, revocation checking and policy processing on, name constraints
 * processing off, empty initial policy set (any policy), no initial inhibits, services in the
 * order "crl", "ocsp", OCSP requests hashed with SHA-1, maximum revocation age 0.
 */
public class DefaultPKIProfile implements PKIProfile {

  /**
   * The profile of the trust store.
   */
  protected TrustStoreProfile trustStoreProfile_;

  protected boolean autoAddCertificates_ = true;

  protected boolean useAuthorityInfoAccess_ = false;

  /**
   * The maximum age of revocation information in milliseconds for locations without a value of
   * their own.
   */
  protected long maxRevocationAge_ = 0;

  /**
   * Whether the maximum revocation age was configured globally.
   */
  protected boolean globalMaxRevocationAge_ = false;

  /**
   * The maximum ages of revocation information (Long, milliseconds) by location.
   */
  protected Map maxRevocationAges_ = new HashMap();

  protected String[] preferredServiceOrder_ = { "crl", "ocsp" };

  protected AlgorithmID ocspRequestHashAlgorithm_ = null;

  protected boolean policyProcessing_ = true;

  protected boolean nameConstraintsProcessing_ = false;

  protected boolean revocationChecking_ = true;

  protected Set initialPolicySet_ = new HashSet();

  protected boolean initialPolicyMappingInhibit_ = false;

  protected boolean initialExplicitPolicy_ = false;

  protected boolean initialAnyPolicyInhibit_ = false;

  /**
   * Creates a new profile.
   *
   * @param trustStoreProfile the profile of the trust store
   */
  public DefaultPKIProfile(TrustStoreProfile trustStoreProfile) {
    if (trustStoreProfile == null) {
      throw new NullPointerException("Trust store profile must not be null");
    }
    trustStoreProfile_ = trustStoreProfile;
  }

  public TrustStoreProfile getTrustStoreProfile() {
    return trustStoreProfile_;
  }

  public boolean getAutoAddCertificates() {
    return autoAddCertificates_;
  }

  public void setAutoAddCertificates(boolean autoAddCertificates) {
    autoAddCertificates_ = autoAddCertificates;
  }

  public boolean getUseAuthorityInfoAccess() {
    return useAuthorityInfoAccess_;
  }

  public void setUseAuthorityInfoAccess(boolean useAuthorityInfoAccess) {
    useAuthorityInfoAccess_ = useAuthorityInfoAccess;
  }

  /**
   * Returns the maximum age of revocation information from the location: its own value if one
   * was set, else the global value.
   */
  public long getMaxRevocationAge(String uri) {
    Long age = (uri == null) ? null : (Long) maxRevocationAges_.get(uri);
    return (age != null) ? age.longValue() : maxRevocationAge_;
  }

  /**
   * Sets the maximum age of revocation information for locations without a value of their own.
   *
   * @param maxRevocationAge the age in milliseconds
   */
  public void setMaxRevocationAge(long maxRevocationAge) {
    maxRevocationAge_ = maxRevocationAge;
  }

  /**
   * Sets the maximum age of revocation information from one location.
   *
   * @param uri the location
   * @param maxRevocationAge the age in milliseconds
   */
  public void setMaxRevocationAge(String uri, long maxRevocationAge) {
    maxRevocationAges_.put(uri, new Long(maxRevocationAge));
  }

  public boolean getGlobalMaxRevocationAge() {
    return globalMaxRevocationAge_;
  }

  public void setGlobalMaxRevocationAge(boolean globalMaxRevocationAge) {
    globalMaxRevocationAge_ = globalMaxRevocationAge;
  }

  public String[] getPreferredServiceOrder() {
    return preferredServiceOrder_;
  }

  public void setPreferredServiceOrder(String[] preferredServiceOrder) {
    preferredServiceOrder_ = preferredServiceOrder;
  }

  /**
   * Returns the name of the hash algorithm of OCSP requests.
   */
  public String getOCSPRequestHashAlgorithm() {
    return (ocspRequestHashAlgorithm_ == null) ? "SHA-1" : ocspRequestHashAlgorithm_.getName();
  }

  public void setOCSPRequestHashAlgorithm(AlgorithmID ocspRequestHashAlgorithm) {
    ocspRequestHashAlgorithm_ = ocspRequestHashAlgorithm;
  }

  public boolean getPolicyProcessing() {
    return policyProcessing_;
  }

  public void setPolicyProcessing(boolean policyProcessing) {
    policyProcessing_ = policyProcessing;
  }

  public boolean getNameConstraintsProcessing() {
    return nameConstraintsProcessing_;
  }

  public void setNameConstraintsProcessing(boolean nameConstraintsProcessing) {
    nameConstraintsProcessing_ = nameConstraintsProcessing;
  }

  public boolean getRevocationChecking() {
    return revocationChecking_;
  }

  public void setRevocationChecking(boolean revocationChecking) {
    revocationChecking_ = revocationChecking;
  }

  public Set getInitialPolicySet() {
    return initialPolicySet_;
  }

  /**
   * Sets the initial policy set.
   *
   * @param initialPolicySet policy OIDs as dotted strings; empty means any policy
   */
  public void setInitialPolicySet(Set initialPolicySet) {
    if (initialPolicySet == null) {
      throw new NullPointerException("Initial policy set must not be null");
    }
    initialPolicySet_ = initialPolicySet;
  }

  public boolean getInitialPolicyMappingInhibit() {
    return initialPolicyMappingInhibit_;
  }

  public void setInitialPolicyMappingInhibit(boolean initialPolicyMappingInhibit) {
    initialPolicyMappingInhibit_ = initialPolicyMappingInhibit;
  }

  public boolean getInitialExplicitPolicy() {
    return initialExplicitPolicy_;
  }

  public void setInitialExplicitPolicy(boolean initialExplicitPolicy) {
    initialExplicitPolicy_ = initialExplicitPolicy;
  }

  public boolean getInitialAnyPolicyInhibit() {
    return initialAnyPolicyInhibit_;
  }

  public void setInitialAnyPolicyInhibit(boolean initialAnyPolicyInhibit) {
    initialAnyPolicyInhibit_ = initialAnyPolicyInhibit;
  }
}
