package iaik.pki.store.certinfo;

/**
 * A CertInfo in its role as issuer of another certificate, with the status of the signature
 * check of that link: 0 not yet checked, 2 verified, -1 failed.
 */
public interface CertIssuer extends CertInfo {

  /**
   * Returns the status of the signature check.
   *
   * @return 0 not yet checked, 2 verified, -1 failed
   */
  public int getStatus();

  /**
   * Sets the status of the signature check.
   *
   * @param status 0 not yet checked, 2 verified, -1 failed
   */
  public void setStatus(int status);
}
