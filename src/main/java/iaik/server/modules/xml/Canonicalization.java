package iaik.server.modules.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A canonicalization algorithm.
 */
public interface Canonicalization extends Transformation {

	/** Canonical XML. */
	public static final String CANONICAL_XML = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	/** Canonical XML with comments. */
	public static final String CANONICAL_XML_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	/** Exclusive Canonical XML. */
	public static final String EXCLUSIVE_CANONICAL_XML = "http://www.w3.org/2001/10/xml-exc-c14n#";
	/** Exclusive Canonical XML with comments. */
	public static final String EXCLUSIVE_CANONICAL_XML_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	/** the URIs of the two exclusive canonicalization algorithms. */
	public static final Set ALL_EXCLUSIVE = new HashSet(Arrays.asList(new String[] { EXCLUSIVE_CANONICAL_XML,
			EXCLUSIVE_CANONICAL_XML_WITH_COMMENTS }));

	/** the URIs of all supported canonicalization algorithms. */
	public static final Set ALL = new HashSet(Arrays.asList(new String[] { CANONICAL_XML, CANONICAL_XML_WITH_COMMENTS,
			EXCLUSIVE_CANONICAL_XML, EXCLUSIVE_CANONICAL_XML_WITH_COMMENTS }));
}
