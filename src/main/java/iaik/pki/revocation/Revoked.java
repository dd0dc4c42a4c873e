package iaik.pki.revocation;

import iaik.pki.PKIRuntimeException;

import java.util.Date;

/**
 * The Class Revoked.
 */
class Revoked extends Invalid implements RevocationStatusRevoked {

    protected String revocationReason_;

    protected Date revocationDate_;

    /**
     * Revoked
     * @param statusDate instance of Date specifies the issue date of this instance
     * @param revocationReasonCode instance of int specifies the reason for the revocation
     * @param revocationDate the date of the revocation
     */
    public Revoked(Date statusDate, int revocationReasonCode,
            Date revocationDate) {
        super(statusDate, 3);
        if ((revocationReasonCode >= RevocationStatusRevoked.ALL_ARRAY.length) ||
                (revocationReasonCode < 0)) {
            throw new PKIRuntimeException("Unexpected RevocationReasonCode " + revocationReasonCode, null, getClass().getName() + ":1");
        } else {
            this.revocationReason_ = RevocationStatusRevoked.ALL_ARRAY[revocationReasonCode];
            this.revocationDate_ = revocationDate;
        }
    }

    /**
     * get the reason for the revocation.
     * 
     * @return the reason for the revocation
     */
    public String getRevocationReason() {
        return this.revocationReason_;
    }

    /**
     * Get the date where this RevocationState came into effect.
     * 
     * @return the revocation date
     */
    public Date getRevocationDate() {
        return this.revocationDate_;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(", revocation reason: ");
        buffer.append(this.getRevocationReason());
        buffer.append(", revocation date: ");
        buffer.append(this.getRevocationDate());
        return buffer.toString();
    }

}
