package iaik.server.modules.xml;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Default implementation of the {@link ExclusiveCanonicalization} interface.
 * This class differs in one feature from
 * {@link Canonicalization}, as it permits the inclusion of namespace 
 * prefixes.
 * 
 */
public class ExclusiveCanonicalizationImplementation 
extends TransformationImplementation implements ExclusiveCanonicalization {
	
	/** this list contains prefixes of namespaces that should be canonicalized inclusively, despite
	 * the rules for Exclusive XML Canonicalization, which are that only namespaces visibly used
	 * in the subdocument should be considered for canonicalization. */
	public List inclusiveNamespacePrefixes_;
	private String algorithmURI_;

	/**
	 * constructs a new {@link ExclusiveCanonicalization} wrapper object around the specified 
	 * algorithm URI and parameters.
	 * 
	 * @param algorithmURI
	 *           the alorithm URI of the canonicalization algorithm.
	 * @param inclusiveNamespacePrefixes
	 *           a space-separated list of namespace prefixes to canonicalize inclusively 
	 *           (<code>null</code> = no prefixes).
	 */
	public ExclusiveCanonicalizationImplementation(String algorithmURI, String inclusiveNamespacePrefixes) {
		super(algorithmURI);
		
		// Null leaves the prefix list null, not empty, so callers of getInclusiveNamespacePrefixes
		// must handle null.
		if (inclusiveNamespacePrefixes != null) {
			Vector prefixes = new Vector();
			String token = " ";

		  // Only the space character separates prefixes, and runs of spaces produce no empty
		  // tokens: "ds  xsi" gives [ds, xsi]. Tabs and newlines stay inside tokens. An empty
		  // string gives an empty, non-null list.
		  StringTokenizer tokenizer = new StringTokenizer(inclusiveNamespacePrefixes, token);
			while (tokenizer.hasMoreTokens()) {
				String s = tokenizer.nextToken();
			  prefixes.add(s);
			}
			
			inclusiveNamespacePrefixes_ = prefixes;
		}
	}

	/**
	 * constructs a new {@link ExclusiveCanonicalization} wrapper object around the specified 
	 * algorithm URI and parameters.
	 * 
	 * @param algorithmURI
	 *           the alorithm URI of the canonicalization algorithm.
	 * @param inclusiveNamespacePrefixes
	 *           a list of namespace prefixes to canonicalize inclusively (<code>null</code> = no prefixes).
	 */
	public ExclusiveCanonicalizationImplementation(String algorithmURI, List inclusiveNamespacePrefixes) {
		super(algorithmURI);
		
		// The caller's list is kept, not copied, so later changes to it show through here.
		if (inclusiveNamespacePrefixes != null)
			inclusiveNamespacePrefixes_ = inclusiveNamespacePrefixes;
	}		

	public List getInclusiveNamespacePrefixes() {
		return inclusiveNamespacePrefixes_;
	}	
}
