package iaik.server.modules.crypto;

import iaik.pki.Configurator;

import java.security.Security;
import java.util.Hashtable;

/**
 * Static lookup tables that translate signature and hash algorithm names. Each table is built on
 * first use and kept for the life of the class, and keys must match exactly.
 */
public class Util {
	/**
	 * Returns the JCA standard name of the given hash algorithm name. The lookup
	 * is case sensitive; null is returned if the algorithm name is not in the
	 * supported list.
	 */
	public static String getJCAStandardHashName(final String algorithmName) {
		// Only a null argument throws; an unknown name returns null.
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		// The table is filled in a local variable and only then stored in the field, so within one
		// thread the field holds either null or the full table. Concurrent first calls may each
		// build a table. The tables hold the same entries, so whichever assignment wins gives the
		// same lookups.
		if (jcaHashNames_ == null) {
			Hashtable jcaHashNames = new Hashtable(10);
			jcaHashNames.put("SHA-1", "SHA-1");
			jcaHashNames.put("SHA-224", "SHA-224");
			jcaHashNames.put("SHA-384", "SHA-384");
			jcaHashNames.put("SHA-256", "SHA-256");
			jcaHashNames.put("SHA-512", "SHA-512");
			jcaHashNames.put("MD5", "MD5");
			jcaHashNames.put("MD2", "MD2");
			jcaHashNames.put("RIPEMD128", "RIPEMD128");
			jcaHashNames.put("RIPEMD160", "RIPEMD160");
			// Key and value differ in case here. "WHIRLPOOL", as returned by
			// getSignatureHashAlgorithmName, maps to "Whirlpool", while "Whirlpool" itself is not
			// a key and gives null.
			jcaHashNames.put("WHIRLPOOL", "Whirlpool");

			jcaHashNames_ = jcaHashNames;
		}

		// The lookup is exact and case sensitive, so "sha-1" or "SHA1" give null.
		return ((String) jcaHashNames_.get(algorithmName));
	}

	/**
	 * Returns the standard name of the given signature name, as expected by
	 * <code>getInstance(String)</code> of the signature class to return a new
	 * instance using this algorithm. null is returned if the algorithm name is
	 * not in the supported list.
	 */
	public static String getJCAStandardSignatureName(final String algorithmName) {
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		if (jcaSignatureNames_ == null) {
			Hashtable jcaSignatureNames = new Hashtable(36);
			jcaSignatureNames.put("SHA1withRSA", "SHA1withRSA");
			jcaSignatureNames.put("SHA256withRSA", "SHA256withRSA");
			jcaSignatureNames.put("SHA384withRSA", "SHA384withRSA");
			jcaSignatureNames.put("SHA512withRSA", "SHA512withRSA");
			jcaSignatureNames.put("MD5withRSA", "MD5withRSA");
			jcaSignatureNames.put("MD2withRSA", "MD2withRSA");
			jcaSignatureNames.put("RIPEMD128withRSA", "RIPEMD128withRSA");
			jcaSignatureNames.put("RIPEMD160withRSA", "RIPEMD160withRSA");
			// The alias maps to the same standard name as "RIPEMD160withRSA", so both keys yield
			// one Signature algorithm.
			jcaSignatureNames.put("RIPEMD160withRSAOld", "RIPEMD160withRSA"); // old naming scheme
			jcaSignatureNames.put("WHIRLPOOLwithRSA", "WHIRLPOOLwithRSA");
			jcaSignatureNames.put("SHA1withDSA", "SHA1withDSA");
			// These two keys map to the bare "ECDSA" rather than to their own names, so both
			// resolve to the same Signature algorithm. getSignatureHashAlgorithmName gives SHA-1
			// for both.
			jcaSignatureNames.put("SHA1withECDSA", "ECDSA");
			jcaSignatureNames.put("ECDSA_X962_C2TNB191V1", "ECDSA");
			jcaSignatureNames.put("SHA224withECDSA", "SHA224withECDSA");
			jcaSignatureNames.put("SHA256withECDSA", "SHA256withECDSA");
			jcaSignatureNames.put("SHA384withECDSA", "SHA384withECDSA");
			jcaSignatureNames.put("SHA512withECDSA", "SHA512withECDSA");
			jcaSignatureNames.put("SHA1withECDSAPlain", "SHA1withECDSAPlain");
			jcaSignatureNames.put("SHA224withECDSAPlain", "SHA224withECDSAPlain");
			jcaSignatureNames.put("SHA256withECDSAPlain", "SHA256withECDSAPlain");
			jcaSignatureNames.put("SHA384withECDSAPlain", "SHA384withECDSAPlain");
			jcaSignatureNames.put("SHA512withECDSAPlain", "SHA512withECDSAPlain");
			jcaSignatureNames.put("RIPEMD160withECDSA", "RIPEMD160withECDSA");
			jcaSignatureNames.put("RIPEMD160withECDSAPlain", "RIPEMD160withECDSAPlain");
			jcaSignatureNames.put("WHIRLPOOLwithECDSA", "WHIRLPOOLwithECDSA");
			jcaSignatureNames.put("RSASSA-PSS", "RSASSA-PSS");
			jcaSignatureNames.put("SHA1withRSAandMGF1", "SHA1withRSAandMGF1");
			jcaSignatureNames.put("SHA224withRSAandMGF1", "SHA224withRSAandMGF1");
			jcaSignatureNames.put("SHA256withRSAandMGF1", "SHA256withRSAandMGF1");
			jcaSignatureNames.put("SHA384withRSAandMGF1", "SHA384withRSAandMGF1");
			jcaSignatureNames.put("SHA512withRSAandMGF1", "SHA512withRSAandMGF1");
			jcaSignatureNames.put("MD2withRSAandMGF1", "MD2withRSAandMGF1");
			jcaSignatureNames.put("MD5withRSAandMGF1", "MD5withRSAandMGF1");
			jcaSignatureNames.put("RIPEMD128withRSAandMGF1", "RIPEMD128withRSAandMGF1");
			jcaSignatureNames.put("RIPEMD160withRSAandMGF1", "RIPEMD160withRSAandMGF1");
			jcaSignatureNames.put("WHIRLPOOLwithRSAandMGF1", "WHIRLPOOLwithRSAandMGF1");

			jcaSignatureNames_ = jcaSignatureNames;
		}

		return ((String) jcaSignatureNames_.get(algorithmName));
	}

	/**
	 * Returns the standard name of the given raw signature name, as expected by
	 * <code>getInstance(String)</code> of the signature class to return a new
	 * instance using this algorithm. null is returned if the algorithm name is
	 * not in the supported list.
	 */
	public static String getJCAStandardRawSignatureName(final String algorithmName) {
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		if (jcaRawSignatureNames_ == null) {
			Hashtable jcaRawSignatureNames = new Hashtable(5);
			jcaRawSignatureNames.put("RSA", "RSA");
			// Only RSA keeps its name. DSA and ECDSA map to names with a "Raw" prefix, and the
			// curve-specific key shares "RawECDSA" with "ECDSA".
			jcaRawSignatureNames.put("DSA", "RawDSA");
			jcaRawSignatureNames.put("ECDSA", "RawECDSA");
			jcaRawSignatureNames.put("ECDSA_X962_C2TNB191V1", "RawECDSA");
			jcaRawSignatureNames.put("ECDSAPlain", "RawECDSAPlain");

			jcaRawSignatureNames_ = jcaRawSignatureNames;
		}

		return ((String) jcaRawSignatureNames_.get(algorithmName));
	}

	/**
	 * Returns the JCA standard name of the signature key algorithm for
	 * <code>algorithmName</code>, derived from the (case insensitive) suffix of
	 * the name: "RSA" for names ending in "rsa", "EC" or "ECDSA" for names ending
	 * in "ecdsa" or "ecdsaplain" (depending on whether the IAIK ECCelerate
	 * provider is available), "DSA" for other names ending in "dsa", and null
	 * otherwise.
	 */
	public static String getJCAStandardSignatureKeyAlgorithmName(final String algorithmName) {
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		String keyAlgorithmName = null;

		String lowerAlgorithmName = algorithmName.toLowerCase();
		// There is no contains test here. "SHA256withRSAandMGF1" and "RSASSA-PSS" end in neither
		// suffix and give null, as does "ECDSA_X962_C2TNB191V1", which ends in "v1".
		if (lowerAlgorithmName.endsWith("rsa")) {
			keyAlgorithmName = "RSA";
		} else if (lowerAlgorithmName.endsWith("ecdsa") || lowerAlgorithmName.endsWith("ecdsaplain")) {
			// Any exception from the version check or the provider lookup falls back to
			// Configurator.isEccelerateInstalled(). Exceptions from that fallback are not caught
			// and reach the caller.
			try {
				// The result depends on the providers registered at call time, so the same name
				// can give "EC" on one call and "ECDSA" on another.
				// getRequiredSignatureKeyAlgorithmName always gives "EC".
				if (Configurator.isJava5OrHiger() && Security.getProvider("IAIK ECCelerate") != null) {
					keyAlgorithmName = "EC";
				} else {
					keyAlgorithmName = "ECDSA";
				}
			} catch (Exception e) {
				if (Configurator.isEccelerateInstalled()) {
					keyAlgorithmName = "EC";
				} else {
					keyAlgorithmName = "ECDSA";
				}
			}
		} else if (lowerAlgorithmName.endsWith("dsa")) {
			keyAlgorithmName = "DSA";
		}

		return (keyAlgorithmName);
	}

	/**
	 * Returns the required key algorithm name for this signature. For the RSA
	 * based signature algorithms the key algorithm is "RSA", for DSA "DSA" and for
	 * the elliptic curve signature algorithms "EC". If <code>algorithmName</code>
	 * is not in the supported list, null is returned.
	 */
	public static String getRequiredSignatureKeyAlgorithmName(final String algorithmName) {
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		if (jcaRequiredSignatureKeyAlgorithmNames_ == null) {
			// This is fixed to "EC" whatever providers are installed. It can therefore differ from
			// getJCAStandardSignatureKeyAlgorithmName, which returns "ECDSA" when the provider is
			// absent.
			String ecdsaKeyAlgorithmName = "EC";
			Hashtable jcaRequiredSignatureKeyAlgorithmNames = new Hashtable(36);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA1withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA256withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA384withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA512withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("MD5withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("MD2withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD128withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD160withRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD160withRSAOld", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("WHIRLPOOLwithRSA", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA1withDSA", "DSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("ECDSA_X962_C2TNB191V1", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA1withECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA224withECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA256withECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA384withECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA512withECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA1withECDSAPlain", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA224withECDSAPlain", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA256withECDSAPlain", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA384withECDSAPlain", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA512withECDSAPlain", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD160withECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD160withECDSAPlain", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("WHIRLPOOLwithECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredSignatureKeyAlgorithmNames.put("RSASSA-PSS", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA1withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA224withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA256withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA384withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("SHA512withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("MD2withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("MD5withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD128withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("RIPEMD160withRSAandMGF1", "RSA");
			jcaRequiredSignatureKeyAlgorithmNames.put("WHIRLPOOLwithRSAandMGF1", "RSA");

			jcaRequiredSignatureKeyAlgorithmNames_ = jcaRequiredSignatureKeyAlgorithmNames;
		}

		return ((String) jcaRequiredSignatureKeyAlgorithmNames_.get(algorithmName));
	}

	/**
	 * Returns the hash algorithm name for the given signature algorithm name. null
	 * is returned if the signature algorithm name is not in the supported list.
	 */
	public static String getSignatureHashAlgorithmName(final String algorithmName) {

		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		if (jcaSignatureHashNames_ == null) {
			Hashtable hashAlgorithmNames = new Hashtable(36);
			hashAlgorithmNames.put("SHA1withRSA", "SHA-1");
			hashAlgorithmNames.put("SHA256withRSA", "SHA-256");
			hashAlgorithmNames.put("SHA384withRSA", "SHA-384");
			hashAlgorithmNames.put("SHA512withRSA", "SHA-512");
			hashAlgorithmNames.put("MD5withRSA", "MD5");
			hashAlgorithmNames.put("MD2withRSA", "MD2");
			hashAlgorithmNames.put("RIPEMD128withRSA", "RIPEMD128");
			hashAlgorithmNames.put("RIPEMD160withRSA", "RIPEMD160");
			hashAlgorithmNames.put("RIPEMD160withRSAOld", "RIPEMD160"); // old naming scheme
			hashAlgorithmNames.put("WHIRLPOOLwithRSA", "WHIRLPOOL");
			hashAlgorithmNames.put("SHA1withDSA", "SHA-1");
			hashAlgorithmNames.put("ECDSA_X962_C2TNB191V1", "SHA-1");
			hashAlgorithmNames.put("SHA1withECDSA", "SHA-1");
			hashAlgorithmNames.put("SHA224withECDSA", "SHA-224");
			hashAlgorithmNames.put("SHA256withECDSA", "SHA-256");
			hashAlgorithmNames.put("SHA384withECDSA", "SHA-384");
			hashAlgorithmNames.put("SHA512withECDSA", "SHA-512");
			hashAlgorithmNames.put("SHA1withECDSAPlain", "SHA-1");
			hashAlgorithmNames.put("SHA224withECDSAPlain", "SHA-224");
			hashAlgorithmNames.put("SHA256withECDSAPlain", "SHA-256");
			hashAlgorithmNames.put("SHA384withECDSAPlain", "SHA-384");
			hashAlgorithmNames.put("SHA512withECDSAPlain", "SHA-512");
			hashAlgorithmNames.put("RIPEMD160withECDSA", "RIPEMD160");
			hashAlgorithmNames.put("RIPEMD160withECDSAPlain", "RIPEMD160");
			hashAlgorithmNames.put("WHIRLPOOLwithECDSA", "WHIRLPOOL");
			// "RSASSA-PSS" carries no hash in its name; this table reports SHA-256 for it.
			hashAlgorithmNames.put("RSASSA-PSS", "SHA-256");
			hashAlgorithmNames.put("SHA1withRSAandMGF1", "SHA-1");
			hashAlgorithmNames.put("SHA224withRSAandMGF1", "SHA-224");
			hashAlgorithmNames.put("SHA256withRSAandMGF1", "SHA-256");
			hashAlgorithmNames.put("SHA384withRSAandMGF1", "SHA-384");
			hashAlgorithmNames.put("SHA512withRSAandMGF1", "SHA-512");
			hashAlgorithmNames.put("MD2withRSAandMGF1", "MD2");
			hashAlgorithmNames.put("MD5withRSAandMGF1", "MD5");
			hashAlgorithmNames.put("RIPEMD128withRSAandMGF1", "RIPEMD128");
			hashAlgorithmNames.put("RIPEMD160withRSAandMGF1", "RIPEMD160");
			hashAlgorithmNames.put("WHIRLPOOLwithRSAandMGF1", "WHIRLPOOL");

			jcaSignatureHashNames_ = hashAlgorithmNames;
		}

		return (String) jcaSignatureHashNames_.get(algorithmName);
	}

	/**
	 * Returns the JCA standard name of the raw signature key algorithm for
	 * <code>algorithmName</code> (case insensitive): "RSA" for "rsaEncryption",
	 * names ending in "rsa" or containing "rsa" after the first position, "EC" or
	 * "ECDSA" for names ending in "ecdsa" or "ecdsaplain" (depending on whether
	 * the IAIK ECCelerate provider is available), "DSA" for other names ending in
	 * "dsa", and null otherwise.
	 */
	public static String getJCAStandardRawSignatureKeyAlgorithmName(final String algorithmName) {
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		String keyAlgorithmName = null;

		String lowerAlgorithmName = algorithmName.toLowerCase();
		// The indexOf test only matches "rsa" after position 0, so "rsaencryption" needs the
		// explicit equality. For example, "SHA256withRSAandMGF1" matches at position 10 and gives
		// "RSA". "RSASSA-PSS" starts with "rsa" and ends in "pss", so it falls through to null.
		if (lowerAlgorithmName.equals("rsaencryption") || lowerAlgorithmName.endsWith("rsa")
				|| lowerAlgorithmName.indexOf("rsa") > 0) {
			keyAlgorithmName = "RSA";
		} else if (lowerAlgorithmName.endsWith("ecdsaplain") || lowerAlgorithmName.endsWith("ecdsa")) {
			try {
				if (Configurator.isJava5OrHiger() && Security.getProvider("IAIK ECCelerate") != null) {
					keyAlgorithmName = "EC";
				} else {
					keyAlgorithmName = "ECDSA";
				}
			} catch (Exception e) {
				if (Configurator.isEccelerateInstalled()) {
					keyAlgorithmName = "EC";
				} else {
					keyAlgorithmName = "ECDSA";
				}
			}
		} else if (lowerAlgorithmName.endsWith("dsa")) {
			keyAlgorithmName = "DSA";
		}

		return keyAlgorithmName;
	}

	/**
	 * Returns the required raw signature key algorithm name for
	 * <code>algorithmName</code>. This is the algorithm name under which keys need
	 * to be generated so that they are suitable for <code>algorithmName</code>.
	 * null is returned if the algorithm name is not in the supported list.
	 */
	public static String getRequiredRawSignatureKeyAlgorithmName(final String algorithmName) {
		if (algorithmName == null) {
			throw new NullPointerException("Argument \"algorithmName\" must not be null.");
		}

		if (jcaRequiredRawSignatureKeyAlgorithmNames_ == null) {
			String ecdsaKeyAlgorithmName = "EC";
			Hashtable jcaRequiredRawSignatureKeyAlgorithmNames = new Hashtable(5);
			jcaRequiredRawSignatureKeyAlgorithmNames.put("RSA", "RSA");
			// Raw "DSA" needs keys generated as "DSA", whereas getJCAStandardRawSignatureName maps
			// it to "RawDSA". The key name and the signature name differ here.
			jcaRequiredRawSignatureKeyAlgorithmNames.put("DSA", "DSA");
			jcaRequiredRawSignatureKeyAlgorithmNames.put("ECDSA", ecdsaKeyAlgorithmName);
			jcaRequiredRawSignatureKeyAlgorithmNames.put("ECDSA_X962_C2TNB191V1", ecdsaKeyAlgorithmName);
			jcaRequiredRawSignatureKeyAlgorithmNames.put("ECDSAPlain", ecdsaKeyAlgorithmName);

			jcaRequiredRawSignatureKeyAlgorithmNames_ = jcaRequiredRawSignatureKeyAlgorithmNames;
		}

		return ((String) jcaRequiredRawSignatureKeyAlgorithmNames_.get(algorithmName));
	}

	/**
	 * Hashtable mapping JCA hash algorithm names (keys) to the standard JCA hash
	 * algorithm names (values).
	 */
	protected static Hashtable jcaHashNames_;

	/**
	 * Hashtable mapping JCA signature names (keys) to the corresponding hash
	 * algorithm in JCA standard names (values).
	 */
	protected static Hashtable jcaSignatureHashNames_;

	/**
	 * Hashtable mapping JCA signature names (keys) to the standard JCA signature
	 * names (values).
	 */
	protected static Hashtable jcaSignatureNames_;

	/**
	 * Hashtable mapping JCA raw signature algorithm names (keys) to the standard
	 * JCA signature names (values).
	 */
	protected static Hashtable jcaRawSignatureNames_;

	/**
	 * Hashtable mapping JCA signature names (keys) to the JCA standard name of the
	 * signature key algorithms required by the corresponding signature algorithm
	 * (values).
	 */
	protected static Hashtable jcaRequiredSignatureKeyAlgorithmNames_;

	/**
	 * Hashtable mapping JCA raw signature algorithm names (keys) to the JCA
	 * standard name of the signature key algorithms required by the corresponding
	 * raw signature algorithm (values).
	 */
	protected static Hashtable jcaRequiredRawSignatureKeyAlgorithmNames_;

}
