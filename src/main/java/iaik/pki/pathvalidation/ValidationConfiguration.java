package iaik.pki.pathvalidation;

import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The deployment-wide parameters of path validation.
 */
public interface ValidationConfiguration {

  /**
   * Returns the chaining mode ({@link ChainingModes}) for chains ending at the given trust anchor.
   *
   * @param trustAnchor the trust anchor certificate
   * @return the chaining mode
   */
  public String getChainingMode(X509Certificate trustAnchor);

  /**
   * Returns the public key parameters for a trust anchor whose (DSA or EC) key has none.
   *
   * @param trustAnchor the trust anchor certificate
   * @return the parameters, or null if none are configured
   */
  public AlgorithmParameterSpec getPublicKeyParamsAsSpec(X509Certificate trustAnchor);

  /**
   * Returns a certificate whose public key carries the parameters for a trust anchor whose (DSA
   * or EC) key has none.
   *
   * @param trustAnchor the trust anchor certificate
   * @return the certificate, or null if none is configured
   */
  public X509Certificate getPublicKeyParamsAsCert(X509Certificate trustAnchor);
}
