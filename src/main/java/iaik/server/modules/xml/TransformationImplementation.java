package iaik.server.modules.xml;

/**
 * Base of the transformation implementations: holds the algorithm URI.
 */
public class TransformationImplementation implements Transformation {

	/** the URI of the transformation algorithm. */
	protected String algorithmURI_;

	/**
	 * constructs a new transformation wrapper around the specified algorithm URI.
	 * 
	 * @param algorithmURI
	 *           the namespace URI of the transform algorithm to wrap.
	 */
	public TransformationImplementation(String algorithmURI) {
		algorithmURI_ = algorithmURI;
	}

	public String getAlgorithmURI() {
		return algorithmURI_;
	}

	/**
	 * Two transformations are equal if they name the same algorithm URI.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof Transformation)) {
			return false;
		}
		String otherURI = ((Transformation) object).getAlgorithmURI();
		return (algorithmURI_ == null) ? otherURI == null : algorithmURI_.equals(otherURI);
	}

	public int hashCode() {
		return (algorithmURI_ == null) ? 0 : algorithmURI_.hashCode();
	}
}
