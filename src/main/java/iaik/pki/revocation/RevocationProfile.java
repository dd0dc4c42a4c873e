package iaik.pki.revocation;

/**
 * The per-call parameters of revocation checking.
 */
public interface RevocationProfile {

  /**
   * Returns the name of the hash algorithm used in OCSP requests (for example "SHA-1").
   *
   * @return the hash algorithm name
   */
  public String getOCSPRequestHashAlgorithm();

  /**
   * Returns the maximum age of revocation information from the given location, in milliseconds.
   * A value configured for the location takes precedence over the global value.
   *
   * @param uri the location of the revocation information
   * @return the maximum age in milliseconds
   */
  public long getMaxRevocationAge(String uri);

  /**
   * Returns the revocation services ("crl", "ocsp") in the order they are to be tried.
   *
   * @return the preferred service order
   */
  public String[] getPreferredServiceOrder();
}
