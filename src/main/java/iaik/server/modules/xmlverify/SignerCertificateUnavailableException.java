package iaik.server.modules.xmlverify;

/**
 * This exception indicates, that the public key to verify a signed document could not be
 * found. 
 */
public class SignerCertificateUnavailableException extends XMLSignatureVerificationException {

    /**
     * All three arguments are passed unchanged to XMLSignatureVerificationException.
     */
    public SignerCertificateUnavailableException(String reason, Throwable wrapped, String uniqueIdentifier) {
        super(reason, wrapped, uniqueIdentifier);
    }

}
