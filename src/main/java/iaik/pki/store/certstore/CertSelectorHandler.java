package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

/**
 * Creates the {@link CertSelector}s suited to one type of certificate store for the
 * {@link CertSelectorFactory}.
 */
public interface CertSelectorHandler {

  /**
   * Returns the store type whose selectors this handler creates.
   *
   * @return the type
   */
  String getSupportedType();

  /**
   * Returns a selector for the certificates of the given subject.
   *
   * @param name the subject DN
   * @param caCertificates <code>true</code> if CA certificates are sought as well as end entity
   *          certificates
   * @return the selector
   * @throws CertStoreException if the selector cannot be created
   */
  CertSelector getCertSelector(Name name, boolean caCertificates) throws CertStoreException;

  /**
   * Returns a selector that finds the given certificate.
   *
   * @param cert the certificate
   * @return the selector
   * @throws CertStoreException if the selector cannot be created
   */
  CertSelector getCertSelector(X509Certificate cert) throws CertStoreException;
}
