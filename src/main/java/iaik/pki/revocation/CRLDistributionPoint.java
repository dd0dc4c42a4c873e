package iaik.pki.revocation;

/**
 * A location of a CRL, with the issuer of the CRL and the revocation reasons it covers.
 */
public interface CRLDistributionPoint extends DistributionPoint {

  /**
   * @return the RFC 2253 name of the CRL issuer, or null if it is the certificate's issuer
   */
  public String getIssuerName();

  /**
   * @return the reasons covered as flags (1 for all reasons, 1 &lt;&lt; n for reason code n)
   */
  public int getReasonCodes();
}
