package iaik.pki.revocation;

import java.util.Date;

/**
 * The Class Valid.
 */
class Valid extends CertificateStatus {

    /**
     * Valid constructor.
     * 
     * @param date
     *            Date the issue date of this instace
     */
    public Valid(Date date) {
        super(date);
    }

    public String getStatusCode() {
        return "Valid";
    }

}
