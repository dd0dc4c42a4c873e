package iaik.pki.pathvalidation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Gives DSA and ECDSA keys special handling, because their domain parameters may be missing from
 * the certificate and must then be inherited or supplied. Keys of any other algorithm pass through
 * unchanged.
 */
abstract class KeyHandler {

  protected static Log log_ = LogFactory.getLog("pki");

  /**
   * Both handlers are shared statics, and every lookup tests DSA before ECDSA.
   */
  protected static KeyHandler dsaHandler_ = new DSAKeyHandler();

  protected static KeyHandler ecdsaHandler_ = new ECDSAKeyHandler();

  protected abstract String getHandledType();

  /**
   * Checks if the given public key has all necessary parameters.
   *
   * @param key
   *   the public key to check
   *
   * @return true if the given public key has all necessary parameters, false
   * otherwise
   */
  protected abstract boolean checkParams(PublicKey key);

  /**
   * Generates a new public key.
   *
   * @param issuerKey
   *   the public key of the issuer
   * @param subjectKey
   *   the public key of the subject
   *
   * @return a new public key using parameter inheritance if needed
   */
  protected abstract PublicKey generatePublicKey(PublicKey issuerKey, PublicKey subjectKey);

  /**
  * Generates a new public key.
  *
  * @param params
  *   the parameters of the subject key to construct
  * @param subjectKeysValue
  *   the public key of the subject
  *
  * @return a new public key using parameter inheritance if needed
  */
  protected abstract PublicKey generatePublicKey(AlgorithmParameterSpec params, PublicKey subjectKeysValue);


  protected boolean checkKey(PublicKey key) {
    // Exact match on the algorithm name, so any other name gets no special handling.
    return key.getAlgorithm().equals(getHandledType());
  }

  /**
   * Trust anchor key: there is no issuer to inherit from, so missing parameters must come from the
   * configuration.
   */
  protected static PublicKey getInitKey(
    X509Certificate cert,
    ValidationConfiguration config,
    TransactionId tid)
    throws ValidationException
  {
    PublicKey subjectKey = cert.getPublicKey();

    // DSA and ECDSA specific
    KeyHandler handler = null;
    if (dsaHandler_.checkKey(subjectKey)) {
      handler = dsaHandler_;
    } else if (ecdsaHandler_.checkKey(subjectKey)) {
      handler = ecdsaHandler_;
    } else {
      // no special handling needed
      return subjectKey;
    }

    if (!handler.checkParams(subjectKey)) {
      log_.debug(tid, "Subject public key of trust anchor certificate has no parameters.", null);
      // A parameter spec from the configuration takes precedence over a parameter certificate.
      AlgorithmParameterSpec spec = config.getPublicKeyParamsAsSpec(cert);
      if (spec == null) {
        log_.debug(tid, "No public parameters spec provided by user.", null);
        // try getting the public key parameters from a certificate
        X509Certificate paramCert = config.getPublicKeyParamsAsCert(cert);
        subjectKey = (paramCert != null) ? paramCert.getPublicKey() : null;
        if (subjectKey == null) {
          log_.error(tid, "No public key specified by user.", null);
          throw new ValidationException("Subject public key of trust anchor certificate has no parameters\n", null, "iaik.pki.pathvalidation.KeyHandler:1");
        }
        log_.debug(tid, "public key specified by user:\n" + subjectKey.toString(), null);
      } else {
        log_.debug(tid, "Generating new DSA public key from trust anchor subject key and user defined parameters", null);
        subjectKey = handler.generatePublicKey(spec, subjectKey);
      }
    }

    return subjectKey;
  }


  /**
   * Non-anchor key: missing parameters are inherited from the issuer's working key. Keys that
   * already carry their parameters are returned as they are.
   */
  protected static PublicKey getKey(PublicKey subjectKey, PublicKey issuerKey, TransactionId tid) {

    // DSA and ECDSA specific
    KeyHandler handler = null;
    if (dsaHandler_.checkKey(subjectKey)) {
      handler = dsaHandler_;
    } else if (ecdsaHandler_.checkKey(subjectKey)) {
      handler = ecdsaHandler_;
    } else {
      // no special handling needed
      return subjectKey;
    }

    if (handler.checkKey(subjectKey)) {
      if (!handler.checkParams(subjectKey)) {
        subjectKey = handler.generatePublicKey(issuerKey, subjectKey);
        log_.debug(tid, "new working key generated: " + subjectKey.toString(), null);
      }
    }

    return subjectKey;
  }
}
