package iaik.pki.revocation;

import java.util.Collection;
import java.util.Date;

/**
 * Base of all status results. The date is mandatory, and the revocation sources stay null until
 * set.
 */
abstract class CertificateStatus implements RevocationStatus {

    protected Date date_;

    protected Collection revocationSources_; // contains revocation sources used for
                                              // determining this status

    /**
     * create new certificate status.
     * @param date the date for which the status was determined
     */
    protected CertificateStatus(Date date) {

        if (date == null) {
            throw new NullPointerException("Date mustn't be null");
        }
        date_ = date;
    }

    /**
     * returns the date for which the status was determined.
     * @return the date
     */
    public Date getDate() {
        return date_;
    }

    public abstract String getStatusCode();

    /**
     * return revocation sources used for determining this status revocation sources
     * contain revocation information like crls or ocsp responses returned by the
     * revocation issuer
     * @return a collection of revocation sources.
     */

    public Collection getRevocationSources() {
        return revocationSources_;
    }

    /**
     * Stores the given collection itself, so later changes by the caller show through.
     * getRevocationSources returns null before this is called.
     */
    public void setRevocationSources(Collection revocationSources) {
        revocationSources_ = revocationSources;
    }

    /**
     * Returns a string representation of this status.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getStatusCode());
        buffer.append(" at ");
        buffer.append(date_);
        return buffer.toString();
    }
}
