package iaik.pki.revocation;

import iaik.pki.PKIRuntimeException;

import java.util.Date;

class Unknown extends CertificateStatus implements RevocationStatusUnknown {
    protected String unknownReason_;

    /**
     * Unknown 
     * @param date instance of Date specifies the date when this instance was issued
     * @param unknownReason the reason why the status is unknown
     */
    public Unknown(Date date, String unknownReason) {
        super(date);
        if(!RevocationStatusUnknown.ALL.contains(unknownReason)) {
            throw new PKIRuntimeException("Got invalid Unknown reason code: " + unknownReason, null, getClass().getName() + ":1");
        }
        this.unknownReason_ = unknownReason;
    }
    
    public String getStatusCode() {
        return "Unknown";
    }

    public String getUnknownReason() {
        return this.unknownReason_;
    }
}
