package iaik.pki.revocation;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.utils.RFC2253NameParserException;

/**
 * A CRL distribution point as the status checker uses it: URL, CRL issuer and reason flags, taken
 * from the certificate's extension or from the configuration (an alternative point).
 */
public class MyCRLDistributionPointExtension {

  /** The URL of the CRL. */
  protected String url_;

  /** The RFC 2253 name of the CRL issuer, or null. */
  protected String issuerRFC2253Name_;

  /** The reason flags; 1 stands for all reasons. */
  protected int reasonFlags_;

  /** True for a point from the configuration. */
  protected boolean isAlternativeDistributionPoint_;

  /**
   * Creates an alternative distribution point from the configuration.
   *
   * @param url the URL of the CRL
   * @param issuerName the RFC 2253 name of the CRL issuer, or null
   * @param reasonFlags the reason flags; 0 stands for all reasons like 1
   * @param tid the transaction id used for logging
   */
  public MyCRLDistributionPointExtension(String url, String issuerName, int reasonFlags,
      TransactionId tid) {
    url_ = url;
    issuerRFC2253Name_ = issuerName;
    reasonFlags_ = (reasonFlags == 0) ? 1 : reasonFlags;
    isAlternativeDistributionPoint_ = true;
  }

  /**
   * Creates a point from a distribution point of the certificate's extension. Its first URI is
   * used; a point without reasons covers all reasons.
   *
   * @param dp the distribution point
   * @param tid the transaction id used for logging
   * @throws StatusCheckingException if the point has no URI or its CRL issuer can't be read
   */
  public MyCRLDistributionPointExtension(iaik.asn1.structures.DistributionPoint dp,
      TransactionId tid) throws StatusCheckingException {
    GeneralName[] names = dp.getDistributionPointName();
    for (int i = 0; names != null && i < names.length && url_ == null; i++) {
      if (names[i].getType() == GeneralName.uniformResourceIdentifier) {
        url_ = (String) names[i].getName();
      }
    }
    if (url_ == null) {
      throw new StatusCheckingException("Distribution point without URI: " + dp, null,
          getClass().getName() + ":1");
    }
    GeneralName[] issuers = dp.getCrlIssuer();
    try {
      for (int i = 0; issuers != null && i < issuers.length; i++) {
        if (issuers[i].getType() == GeneralName.directoryName) {
          issuerRFC2253Name_ = ((Name) issuers[i].getName()).getRFC2253String();
          break;
        }
      }
    } catch (RFC2253NameParserException e) {
      throw new StatusCheckingException("Cannot read CRL issuer of " + url_, e,
          getClass().getName() + ":2");
    }
    reasonFlags_ = (dp.getReasonFlags() == 0) ? 1 : dp.getReasonFlags();
    isAlternativeDistributionPoint_ = false;
  }

  /**
   * @return the URL of the CRL
   */
  public String getUrl() {
    return url_;
  }

  /**
   * @return the reason flags; 1 stands for all reasons
   */
  public int getReasonFlags() {
    return reasonFlags_;
  }

  /**
   * @return true for a point from the configuration
   */
  public boolean getIsAlternativeDistributionPoint() {
    return isAlternativeDistributionPoint_;
  }

  /**
   * @return the RFC 2253 name of the CRL issuer, or null
   */
  public String getIssuerRFC2253Name() {
    return issuerRFC2253Name_;
  }

  public String toString() {
    return url_ + " (reasons " + reasonFlags_ + (issuerRFC2253Name_ != null ? ", CRL issuer "
        + issuerRFC2253Name_ : "") + ")";
  }
}
