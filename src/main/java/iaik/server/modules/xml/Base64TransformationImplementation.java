package iaik.server.modules.xml;

/**
 * default implementation of an RFC3275 Base64 transformation. 
 * 
 */
public class Base64TransformationImplementation extends TransformationImplementation implements Base64Transformation {

	/**
	 * constructs a new Base64 transform wrapper around the specified algorithm 
	 * URI.
	 * 
	 * @param algorithmURI
	 *           the namespace URI of the transform algorithm to wrap.
	 */
	public Base64TransformationImplementation(String algorithmURI) {
		// The URI is passed on as given; this constructor does not compare it with
		// Base64Transformation.ALL.
		super(algorithmURI);
	}
}
