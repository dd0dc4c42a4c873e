package iaik.pki.revocation;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

public interface RevocationConfiguration {

	/**
	 * Returns the alternative distribution points that are contained in a deployer
	 * configured URL-list for the given certificate. The process is as follows: The
	 * subject DN and policy identifiers of the provided certificate are used to determine
	 * the alternative URLs LDAP URLs for CRLs or OCSP responders. If this method return
	 * null no alternative distribution points are found and the default method to get
	 * distribution points from the certificate will be used.
	 * 
	 * @param certificate
	 *            the certificate for which alternative distribution points should be
	 *            looked up
	 * @param certificateIssuer
	 *            the issuer certificate of the certificate. Can be null when not
	 *            available.
	 * @param concernedDate the date for which the status is checked
	 * @return a Set of DistributionPoints attached to the certificate or null if no
	 *         alternative ones were configured
	 */
    public Set getAlternativeDistributionPoints(X509Certificate certificate, X509Certificate certificateIssuer, Date concernedDate);

    /**
     * Checks if a revocation info at the given location should be archived. The location may be
     * an HTTP or LDAP URI or also a filename. If CRLs or OCSP reponses downloaded from this
     * location should be archived depends on this configuration. Normally archiving would only
     * be used for local auditing.
     *
     * @param location the location where a revocation info was fetched. The location may be a
     * real url to a remote location like an HTTP or LDAP URI or also a filename for a local
     * location.
     * @param type "CRL" or "OCSP" to specify the type of the requested calue.
     * @return if true the revocation info downloaded from the given location should be archived
     * using <code>URLRevocationSource.archive()</code>.
     */
    public boolean archiveRevocationInfo(String location, String type);

    /**
     * Specifies the interval in days how long a downloaded CRL should be kept in the revocation
     * store for further use. The configuration parameter allows setting a different retention
     * interval for different revocation sources. If this method return null for a given URL the
     * default retention interval will be used.
     *
     * @param url the URL to the CRL location for which the retention interval should be returned.
     * @return the retention interval in days for the CRL at the given location of null if the
     * default interval should be used. If the interval is set to 0 the retention of CRLs will
     * be skipped. This could be useful to prohibit CDP caching for certain CAs.
     */
    public Integer getCrlRetentionInterval(String url);
}
