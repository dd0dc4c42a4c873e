package iaik.pki.store.certinfo;

import iaik.pki.store.certstore.CertStore;

/**
 * Creates CertInfoStores.
 */
public class CertInfoStoreFactory {

  /**
   * Creates a new CertInfoStore over the given CertStores and registers it as observer of each of
   * them, so it drops its cache when certificates are removed from a store.
   *
   * @param certStores the CertStores to search, may be null
   * @return the new CertInfoStore
   */
  public static CertInfoStore createCertInfoStore(CertStore[] certStores) {
    CertInfoStoreImpl certInfoStore = new CertInfoStoreImpl(certStores);
    if (certStores != null) {
      for (int i = 0; i < certStores.length; i++) {
        certStores[i].addObserver(certInfoStore);
      }
    }
    return certInfoStore;
  }
}
