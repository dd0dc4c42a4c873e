package iaik.server.modules.xml;

/**
 * Default implementation of the {@link Canonicalization} interface.
 * 
 */
public class CanonicalizationImplementation extends TransformationImplementation implements Canonicalization {

	/**
	 * constructs a new {@link Canonicalization} wrapper object around the specified algorithm URI.
	 * 
	 * @param algorithmURI
	 *           the alorithm URI of the canonicalization algorithm.
	 */
	public CanonicalizationImplementation(String algorithmURI) {
		// Only the URI is kept; this constructor does not check that it names a canonicalization
		// algorithm.
		super(algorithmURI);
	}
}
