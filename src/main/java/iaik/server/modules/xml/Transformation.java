package iaik.server.modules.xml;

/**
 * A transformation (or canonicalization) identified by its algorithm URI.
 */
public interface Transformation {

	/**
	 * returns the URI of the transformation algorithm.
	 * 
	 * @return the algorithm URI.
	 */
	public String getAlgorithmURI();
}
