package iaik.server.modules.xml;

import iaik.servertools.CollectionUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maps digest algorithm URIs to their standard names and back.
 */
public class DigestAlgorithmAdapter {
	
	/** a map containing the fully qualified digest algorithm URIs as keys and
	 * the registered standard names of the algorithms as their respective values. */
	protected static Map digestAlgorithmNamesMap_ = new Hashtable(90);
	static {
		// fill algorithm name map
		digestAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1");
		// Keys are full URIs matched exactly. SHA-256 and SHA-512 use the xmlenc namespace, the
		// others xmldsig or xmldsig-more. Names must stay unique: in the inverted map built below,
		// two URIs with one name could keep only one URI.
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#md2", "MD2");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig-more#ripemd128", "RIPEMD128");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmlenc#ripemd160", "RIPEMD160");
		digestAlgorithmNamesMap_.put("http://www.w3.org/2007/05/xmldsig-more#whirlpool", "WHIRLPOOL");
	}
	
	/** a map containing the standard digest algorithm names as keys and the fully qualified digest
	 * algorithm URIs as their respective values. */
	protected static Map digestAlgorithmURIMap_ = CollectionUtils.invert(digestAlgorithmNamesMap_);


	/**
	 * 
	 * @param signatureAlgorithmURI
	 *            the URI of the digest algorithm
	 * @return the standard name of the algorithm, or <code>null</code> if unknown
	 */
	public static String getAlgorithmName(String signatureAlgorithmURI) {
		// Unknown URIs give null. A null URI makes Hashtable.get throw NullPointerException
		// instead.
		return (String) digestAlgorithmNamesMap_.get(signatureAlgorithmURI);
	}

	/**
	 * 
	 * @param signatureAlgorithmName
	 *            the standard name of the digest algorithm
	 * @return the URI of the algorithm, or <code>null</code> if unknown
	 */
	public static String getAlgorithmURI(String signatureAlgorithmName) {
		// The name must match exactly, e.g. "SHA-256", not "SHA256".
		return (String) digestAlgorithmURIMap_.get(signatureAlgorithmName);
	}
}
