/*
 * Subtype of CMSSignatureVerificationException whose constructor hands reason, wrapped cause and
 * location identifier unchanged to the parent.
 */
package iaik.server.modules.cmsverify;

public class SignerCertificateUnavailableException extends CMSSignatureVerificationException {

    public SignerCertificateUnavailableException(String reason, Throwable wrapped, String uniqueIdentifier) {
        super(reason, wrapped, uniqueIdentifier);
    }

}
