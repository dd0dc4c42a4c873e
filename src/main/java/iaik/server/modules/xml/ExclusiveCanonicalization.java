package iaik.server.modules.xml;

import java.util.List;

/**
 * An exclusive canonicalization algorithm, which may name namespace prefixes to be treated
 * inclusively.
 */
public interface ExclusiveCanonicalization extends Canonicalization {

	/**
	 * returns the prefixes of the namespaces to canonicalize inclusively.
	 * 
	 * @return a list of prefix strings, or <code>null</code>.
	 */
	public List getInclusiveNamespacePrefixes();
}
