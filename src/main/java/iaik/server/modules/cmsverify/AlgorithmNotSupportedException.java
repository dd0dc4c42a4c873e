package iaik.server.modules.cmsverify;

/**
 * This exception indicates that an algorithm is not supported
 */
public class AlgorithmNotSupportedException extends CMSSignatureVerificationException {

	/**
	 * The unique identifier is passed unchanged to the superclass.
	 */
	public AlgorithmNotSupportedException(String reason, Throwable wrapped, String uniqueIdentifier) {
		super(reason, wrapped, uniqueIdentifier);
	}
}
