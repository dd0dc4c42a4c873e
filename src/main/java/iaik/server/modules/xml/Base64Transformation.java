package iaik.server.modules.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base64 transformation.
 * 
 */
public interface Base64Transformation extends Transformation {

	/** the URI of the Base64 transform. */
	public static final String BASE64_DECODING = "http://www.w3.org/2000/09/xmldsig#base64";

	/**
	 * A {@link java.util.Set} containing {@link java.lang.String}s representing the
	 * namespace URIs of the transformations for which this interface is
	 * responsible for, ie. <a
	 * href="http://www.w3.org/2000/09/xmldsig#base64">
	 * "http://www.w3.org/2000/09/xmldsig#base64"</a> respectively <a
	 * href="http://www.w3.org/2000/09/xmldsig#base64">BASE64</a>.
	 */
	public static final Set ALL = new HashSet(Arrays.asList(new String[] { BASE64_DECODING }));
}
