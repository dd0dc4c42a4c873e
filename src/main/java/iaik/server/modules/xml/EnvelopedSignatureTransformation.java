package iaik.server.modules.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Enveloped Signature transformation, as defined by <a
 * href="http://www.w3.org/TR/xmldsig-core/">RFC3275 (The XML-Signature Syntax and Processing)</a>
 * respectively <a
 * href="http://www.w3.org/TR/xmldsig-core/">XMLDSig</a> section "6.6.4 The Enveloped Signature
 * Transform Algorithm".
 * <p>
 * This implementation only logically serves as marker interface.
 * 
 */
public interface EnvelopedSignatureTransformation extends Transformation {

	/** the URI of the enveloped signature transformation. */
	public static final String ENVELOPED_SIGNATURE = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";

	/**
	 * A {@link java.util.Set} containing {@link java.lang.String}s representing the
	 * namespace URIs of the transformations for which this interface is
	 * responsible for, ie. <a
	 * href="http://www.w3.org/2000/09/xmldsig#enveloped-signature">
	 * "http://www.w3.org/2000/09/xmldsig#enveloped-signature"</a> respectively <a
	 * href="http://www.w3.org/2000/09/xmldsig#enveloped-signature">ENVELOPED_SIGNATURE</a>.
	 */
	public static final Set ALL = new HashSet(Arrays.asList(new String[] { ENVELOPED_SIGNATURE }));
}
