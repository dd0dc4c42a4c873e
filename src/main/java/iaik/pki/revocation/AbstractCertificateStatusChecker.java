package iaik.pki.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.store.revocation.RevocationFactory;
import iaik.pki.store.revocation.RevocationSourceStore;
import iaik.pki.store.revocation.RevocationStoreException;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;

/**
 * Base of the status checkers: holds the revocation configuration and the revocation source
 * store that RevocationFactory built.
 */
public abstract class AbstractCertificateStatusChecker implements CertificateStatusChecker {

  protected static Log log_ = LogFactory.getLog("pki");

  /** The revocation configuration, null until configured. */
  protected RevocationConfiguration config_;

  /** The store the revocation sources come from, null until configured. */
  protected RevocationSourceStore revocationSourceStore_;

  /**
   * Sets the configuration and takes the revocation source store from RevocationFactory, which
   * must be configured before.
   *
   * @param config the revocation configuration
   * @param tid the transaction id used for logging
   * @throws StatusCheckingException if RevocationFactory is not yet configured
   */
  public void configure(RevocationConfiguration config, TransactionId tid)
      throws StatusCheckingException {
    if (config == null) {
      throw new NullPointerException("Revocation configuration must not be null");
    }
    try {
      revocationSourceStore_ = RevocationFactory.getInstance(tid).getRevocationSourceStore();
    } catch (RevocationStoreException e) {
      throw new StatusCheckingException("Revocation source store not available", e,
          getClass().getName() + ":0");
    }
    config_ = config;
  }

  /**
   * Tells whether the key carries its domain parameters, so that it can verify a signature on its
   * own. Only DSA keys may lack them.
   *
   * @param key the public key
   * @return false for a DSA key without parameters, true otherwise
   */
  protected boolean checkParams(PublicKey key) {
    if (key instanceof DSAPublicKey) {
      return ((DSAPublicKey) key).getParams() != null;
    }
    return true;
  }
}
