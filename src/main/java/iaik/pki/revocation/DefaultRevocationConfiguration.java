package iaik.pki.revocation;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The revocation configuration of the PKI configuration: which downloaded revocation information
 * is archived. It configures no alternative distribution points and no CRL retention intervals.
 */
public class DefaultRevocationConfiguration implements RevocationConfiguration {

  /** Archive revocation information of every location. */
  protected boolean doArchiveAll_;

  /** The locations whose information is archived, as "type|location" with a lower case type. */
  protected Set archiveLocations_ = new HashSet();

  /**
   * @param doArchiveAll true to archive the revocation information of every location
   */
  public void setDoArchiveAll(boolean doArchiveAll) {
    doArchiveAll_ = doArchiveAll;
  }

  /**
   * Archives the revocation information of the given type downloaded from the given location.
   *
   * @param type "crl" or "ocsp", in any case
   * @param location the URI of the location
   */
  public void setArchiveRevocationInfo(String type, String location) {
    archiveLocations_.add(type.toLowerCase() + "|" + location);
  }

  public Set getAlternativeDistributionPoints(X509Certificate certificate,
      X509Certificate certificateIssuer, Date concernedDate) {
    return null;
  }

  public boolean archiveRevocationInfo(String location, String type) {
    return doArchiveAll_ || archiveLocations_.contains(type.toLowerCase() + "|" + location);
  }

  public Integer getCrlRetentionInterval(String url) {
    return null;
  }
}
