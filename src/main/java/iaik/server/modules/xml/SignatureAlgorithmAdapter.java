package iaik.server.modules.xml;

import iaik.servertools.CollectionUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maps signature algorithm URIs to their standard names and back.
 */
public class SignatureAlgorithmAdapter {

	/** a map containing the signature algorithm URIs as keys and the algorithm names as values. */
	protected static Map signatureAlgorithmNamesMap_ = new Hashtable(40);
	static {
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA1withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "MD5withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-md2", "MD2withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "SHA224withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA256withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA384withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA512withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2000/09/xmldsig#dsa-sha1", "SHA1withDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd128", "RIPEMD128withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160", "RIPEMD160withRSAOld");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160", "RIPEMD160withRSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool", "WHIRLPOOLwithRSA");
		signatureAlgorithmNamesMap_.put("http://www.buergerkarte.at/namespaces/ecdsa/20020630#ecdsa-sha1", "ECDSA_X962_C2TNB191V1");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", "SHA1withECDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224", "SHA224withECDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", "SHA256withECDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", "SHA384withECDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", "SHA512withECDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160", "RIPEMD160withECDSA");
		signatureAlgorithmNamesMap_.put("http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool", "WHIRLPOOLwithECDSA");
	}

	/** a map containing the algorithm names as keys and the signature algorithm URIs as values. */
	protected static Map signatureAlgorithmURIMap_ = CollectionUtils.invert(signatureAlgorithmNamesMap_);

	/**
	 * @param signatureAlgorithmURI
	 *            the URI of the signature algorithm
	 * @return the standard name of the algorithm, or <code>null</code> if unknown
	 */
	public static String getAlgorithmName(String signatureAlgorithmURI) {
		return (String) signatureAlgorithmNamesMap_.get(signatureAlgorithmURI);
	}

	/**
	 * @param signatureAlgorithmName
	 *            the standard name of the signature algorithm
	 * @return the URI of the algorithm, or <code>null</code> if unknown
	 */
	public static String getAlgorithmURI(String signatureAlgorithmName) {
		return (String) signatureAlgorithmURIMap_.get(signatureAlgorithmName);
	}
}
