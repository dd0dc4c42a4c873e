package iaik.pki.revocation;

/**
 * A location where revocation information of a certificate can be found.
 */
public interface DistributionPoint {

  /**
   * @return the type of the revocation information there, "crl" or "ocsp"
   */
  public String getType();

  /**
   * @return the URI of the location
   */
  public String getUri();
}
