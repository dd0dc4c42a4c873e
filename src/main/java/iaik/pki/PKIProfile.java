package iaik.pki;

import iaik.pki.pathvalidation.ValidationProfile;
import iaik.pki.revocation.RevocationProfile;
import iaik.pki.store.truststore.TrustStoreProfile;

/**
 * The parameters of one call of the PKI module: the trust store, how issuer certificates are
 * found, and the validation and revocation parameters.
 */
public interface PKIProfile extends ValidationProfile, RevocationProfile {

  /**
   * Returns the profile of the trust store whose certificates are trusted.
   *
   * @return the trust store profile
   */
  public TrustStoreProfile getTrustStoreProfile();

  /**
   * Returns whether certificates met during validation are added to the certificate stores.
   *
   * @return true to add them
   */
  public boolean getAutoAddCertificates();

  /**
   * Returns whether issuer certificates are downloaded from the authority info access of
   * certificates.
   *
   * @return true to download them
   */
  public boolean getUseAuthorityInfoAccess();
}
