package iaik.server.modules.xml;

/**
 * Default implementation of the enveloped signature transformation, as defined by 
 * <a href="http://www.w3.org/TR/xmldsig-core/">RFC3275 (the XML-Signature 
 * Syntax and Processing</a> respectively <a href="http://www.w3.org/TR/xmldsig-core/">XMLDSig</a>
 * section "6.6.4 Enveloped Signature Transform".
 * <p>
 * This implementation only wraps the algorithm URI to offer the same interface 
 * as other transformations.
 * 
 */
public class EnvelopedSignatureTransformationImplementation extends TransformationImplementation
		implements EnvelopedSignatureTransformation {

	/**
	 * construct an enveloped signature transformation.
	 * 
	 * @param algorithmURI
	 *           the namespace URI of the transform algorithm to wrap.
	 */
	public EnvelopedSignatureTransformationImplementation(String algorithmURI) {
		// The transform takes no parameters, so only the URI is kept. This constructor does not
		// compare it with EnvelopedSignatureTransformation.ALL.
		super(algorithmURI);
	}
}
