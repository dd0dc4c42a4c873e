/*
 * Maps the store type "ldap" to LDAPCertSelector objects, so a caller asking this handler for a
 * selector by subject DN or by certificate gets one that can also produce an LDAP search filter.
 */
package iaik.pki.store.certstore.ldap;

import iaik.asn1.structures.Name;
import iaik.pki.store.certstore.CertSelector;
import iaik.pki.store.certstore.CertSelectorHandler;
import iaik.x509.X509Certificate;

/**
 * Creates the {@link LDAPCertSelector}s for LDAP certificate stores.
 */
public class LDAPCertSelectorHandler implements CertSelectorHandler {

  /**
   * {@inheritDoc}
   *
   * @return ldap
   */
  public String getSupportedType() {
    return "ldap";
  }

  public CertSelector getCertSelector(Name name, boolean caCertificates) {
    return new LDAPCertSelector(name, caCertificates);
  }

  public CertSelector getCertSelector(X509Certificate cert) {
    return new LDAPCertSelector(cert);
  }
}
