package iaik.pki.store.certstore;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

/**
 * Creates {@link SimpleCertSelector}s. It is registered as "DEFAULT", the handler the
 * {@link CertSelectorFactory} falls back to for store types without a handler of their own
 * (memory, db, db2).
 */
public class SimpleCertSelectorHandler implements CertSelectorHandler {

  /**
   * {@inheritDoc}
   *
   * @return DEFAULT
   */
  public String getSupportedType() {
    return "DEFAULT";
  }

  public CertSelector getCertSelector(Name name, boolean caCertificates) throws CertStoreException {
    return new SimpleCertSelector(name, caCertificates);
  }

  public CertSelector getCertSelector(X509Certificate cert) throws CertStoreException {
    return new SimpleCertSelector(cert);
  }
}
