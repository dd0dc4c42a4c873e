package iaik.servertools;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1String;
import iaik.asn1.BIT_STRING;
import iaik.asn1.BOOLEAN;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.qualified.QCStatements;
import iaik.x509.extensions.qualified.structures.QCStatement;
import iaik.x509.extensions.qualified.structures.etsi.QcEuCompliance;

import java.security.cert.CertificateException;

/**
 * This class contains some algorithms for handling certificates.
 */
public class CertificateUtils {

	/**
	 * Get "complianceToDirective99" flag from QCStatements extension
	 * 
	 * @param cert
	 *            the certificate
	 * 
	 * @return qualified status of certificate.
	 * @throws X509ExtensionException
	 *             if the extension could not be parsed
	 */

	public static boolean isQualifiedCertificate(X509Certificate cert) throws X509ExtensionException {
		// A null certificate counts as not qualified instead of throwing.
		boolean isQualifiedCertificate = false;
		if (cert == null) {
			return isQualifiedCertificate;
		}
		// Extract the qualified certificates statement
		QCStatements qcStatements = (QCStatements) cert.getExtension(QCStatements.oid);
		if (qcStatements != null) {
			QCStatement[] statements = qcStatements.getQCStatements();

			if (statements != null) {
				for (int i = 0; i < statements.length; i++) {
					// searching for qcCompliance bit in the etsi statements
					// if contained then it is a qualified cert.
					if (statements[i].getStatementID().equals(QcEuCompliance.statementID)) {
						isQualifiedCertificate = true;
					}
				}
			}
		}
		return isQualifiedCertificate;
	}

	/**
	 * Checks if the certificate specified contains the PublicAuthorityIdentifier extension and returns the result.
	 * 
	 * @param certificate
	 *            the certificate
	 * 
	 * @return Result of check: true, if the extension is present in the certificate, false otherwise.
	 * 
	 * @throws X509ExtensionException
	 *             if the extension could not be parsed
	 */
	public static boolean isPublicAuthorityCertificate(X509Certificate certificate) throws X509ExtensionException {
		if (certificate == null) {
			throw new NullPointerException("Argument \"certificate\" must not be null.");
		}

		// Only the presence of the extension is checked; its content is not parsed.
		V3Extension v3ExtensionIn = certificate.getExtension(PublicAuthorityIdentifier.oid);
		boolean result;
		if (v3ExtensionIn != null) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * retrieves the public authority id from the certificate.
	 * 
	 * @param certificate
	 *            certificate from which the public authority id should be retrieved
	 * @return the public authority id
	 * @throws X509ExtensionException
	 *             if an error occurs during extracting extension
	 * */

	public static String getPublicAuthorityID(X509Certificate certificate) throws X509ExtensionException {
		if (certificate == null) {
			throw new NullPointerException("Argument \"certificate\" must not be null.");
		}

		V3Extension v3ExtensionIn = certificate.getExtension(PublicAuthorityIdentifier.oid);

		if (v3ExtensionIn != null) {

			String result;
			// Two handler types can be registered for this OID, so both are accepted.
			if (v3ExtensionIn instanceof PublicAuthorityIdentifier) {
				PublicAuthorityIdentifier v3ExtensionIn2 = (PublicAuthorityIdentifier) v3ExtensionIn;

				ASN1String codeStr = v3ExtensionIn2.getIdentifierString();
				if (codeStr != null) {
					Object codeStrObj = codeStr.getValue();
					if (codeStrObj instanceof String) {

						result = (String) codeStrObj;
					} else {

						throw new X509ExtensionException("PublicAuthorityIdentifier string could not be converted to a String.");
					}
				} else {
				  // A present extension without an identifier string yields null, not an
				  // exception.
				  result = null;	
				}
			} else if (v3ExtensionIn instanceof iaik.x509.extensions.priv.PublicAuthorityIdentifier) {

				iaik.x509.extensions.priv.PublicAuthorityIdentifier v3ExtensionIn2 = (iaik.x509.extensions.priv.PublicAuthorityIdentifier) v3ExtensionIn;
				result = v3ExtensionIn2.getCodeString();
			} else {

				// The extension exists but was parsed by neither known handler type.
				throw new X509ExtensionException("Handler for certificate extension PublicAuthorityIdentifier seems to be unavailable. Ensure system is correctly initialized.");
			}
			return result;

		} else {
			// Unlike isPublicAuthorityCertificate, a missing extension here is an error, not
			// false.
			throw new X509ExtensionException("PublicAuthorityIdentifier extension not present.");
		}
	}

	/**
	 * Check if given certificate is an end entity certificate.
	 * 
	 * If the basic constraints extension is present, its cA flag decides the
	 * result. Otherwise, if the key usage extension is present and has the
	 * keyCertSign bit set, the certificate is not an end entity certificate.
	 * You can think of this method rather of a "is CA cert" check.
	 * 
	 * This method does also accept an optional array of possible signed
	 * certificates. If this array is provided and the basic constraints
	 * extension is absent, it is checked if the array contains a certificate
	 * whose issuerDN is the same as the candidate's subjectDN. If such a
	 * certificate is found, its signature is verified with the public key of
	 * the candidate and false is returned; if the verification fails, an
	 * exception is thrown.
	 * 
	 * @param candidate
	 *            the certificate to check
	 * @param signers
	 *            an (optional) array of certificates possibly issued by the candidate
	 * @return true if the given cert is an end entity certificate, false
	 *         otherwise.
	 * @throws CertificateException if an error occurs during checking
	 */
	public static boolean isEndEntityCertificate(X509Certificate candidate,
			X509Certificate[] signers) throws CertificateException {

		/*
		 * OID for basic constraints extension
		 */
		final String OID_BASIC_CONSTRAINTS = "2.5.29.19";
		
		/*
		 * OID for key usage extension
		 */
		final String OID_KEY_USAGE = "2.5.29.15";

		
		// The values may come wrapped in an OCTET STRING, so each decode below unwraps one level
		// when needed.
		byte[] basicContraintsByteArray, keyUsageByteArray;
		try {
			// Find out the bytes that represent the basic constraints
			basicContraintsByteArray = candidate.getExtensionValue(OID_BASIC_CONSTRAINTS);

			if (basicContraintsByteArray != null) {
				ASN1Object basicConstraintsObject = DerCoder.decode(basicContraintsByteArray);
				SEQUENCE basicConstraints = null;
				if (basicConstraintsObject instanceof SEQUENCE) {
					basicConstraints = (SEQUENCE) basicConstraintsObject;
				} else {
					// The outer object is an OCTET STRING whose value holds the DER SEQUENCE.
					basicConstraints = ((SEQUENCE) DerCoder.decode((byte[])basicConstraintsObject.getValue()));
				}

				// an empty basic constraints sequence means no CA
				int fieldCount = basicConstraints.countComponents();
				// An empty sequence means the cA flag took its default of false.
				if (fieldCount == 0) {
					return true; /* no cA flag given, i.e. not a CA */
				}

				// Check if the basicConstraints is a CA BasicConstraints
				ASN1Object firstComponent = basicConstraints.getComponentAt(0);

				// A first component that is not BOOLEAN means cA was left out, so it defaults to
				// false.
				if (!firstComponent.getAsnType().equals(ASN.BOOLEAN)) {
					return true; /* no cA flag given, i.e. not a CA */
				} else {
					BOOLEAN caFlag = (BOOLEAN) firstComponent;
					boolean isCaFlag = (Boolean) caFlag.getValue();
					// Basic constraints alone decide; key usage and signers are not looked at.
					return (!isCaFlag);
				}
			}
			
			// if basic contraints extension not present, we'll check the key usage extension
			keyUsageByteArray = candidate.getExtensionValue(OID_KEY_USAGE);
			
			if (keyUsageByteArray != null) {
				ASN1Object keyUsageObject = DerCoder.decode(keyUsageByteArray);
				BIT_STRING keyUsage = null;
				
				if (keyUsageObject instanceof BIT_STRING) {
					keyUsage = (BIT_STRING)keyUsageObject;
				} else {
					keyUsage = (BIT_STRING) DerCoder.decode((byte[])keyUsageObject.getValue());
				}
				
				String keyUsageString = keyUsage.getBinaryString();
				
				// Position 5 is keyCertSign (bit 0 is digitalSignature); a shorter string has it
				// unset.
				if (keyUsageString.length() >= 6) {
					char keyCertSignBit = keyUsageString.charAt(5);
					// A key that can sign certificates marks a CA even without basic constraints.
					if (keyCertSignBit == '1') return false;
				}
					
			}

			// try to match subjectDn against the given certs' issuerDNs
			if (signers != null) {
				// The first certificate whose issuer DN equals the candidate's subject DN decides
				// the result.
				for (int i = 0; i < signers.length; i++) {
					if (candidate.getSubjectDN().equals(signers[i].getIssuerDN())) {
						// A failed verification throws and is turned into a CertificateException
						// below.
						signers[i].verify(candidate.getPublicKey());
						return false;
					}
				}
				// No certificate matched, so the candidate is treated as an end entity.
				return true;
			}

			// With neither extension nor signers, the certificate counts as an end entity.
			return true;
		} catch (Exception e) {
			/* if any error occurs, always throw exception */
			throw new CertificateException("Error checking if certificate is an end entity: "
					+ e.getMessage());
		}

	}
	
	/**
	 * Check if given certificate is suitable for signing. 
	 * 
	 * A certificate without a critical key usage extension, or one whose key
	 * usage extension has the digital signature or the non repudiation bit
	 * set to 1, is considered as signing capable.
	 * 
	 * This method does also accept an optional array of possible signed
	 * certificates. If this array is provided, it is first checked if the
	 * array contains a certificate whose issuerDN is the same as the
	 * candidate's subjectDN. If such a certificate is found, its signature is
	 * verified with the public key of the candidate and false is returned; if
	 * the verification fails, an exception is thrown.
	 * 
	 * @param candidate
	 *            the certificate to check
	 * @param signers
	 *            an (optional) array of certificates possibly issued by the candidate
	 * @return true if the given cert is a signer certificate, false
	 *         otherwise.
	 * @throws CertificateException if an error occurs during checking
	 */
	public static boolean isSignerCertificate(X509Certificate candidate,
			X509Certificate[] signers) throws CertificateException {

		/*
		 * OID for key usage extension
		 */
		final String OID_KEY_USAGE = "2.5.29.15";

		try {
			// The signer check runs before key usage, so having issued a certificate overrides any
			// key usage bits.
			if (signers != null) {
				for (int i = 0; i < signers.length; i++) {
					if (candidate.getSubjectDN().equals(signers[i].getIssuerDN())) {
						signers[i].verify(candidate.getPublicKey());
						return false;
					}
				}
			}

			V3Extension extension= candidate.getExtension(KeyUsage.oid);
			// A missing or non-critical key usage places no limit, so signing is allowed.
			if(extension == null || ! extension.isCritical())
				return true;

			byte[] keyUsageByteArray = candidate.getExtensionValue(OID_KEY_USAGE);
			
			if (keyUsageByteArray == null) { 
				return true;
			} 

			ASN1Object keyUsageObject = DerCoder.decode(keyUsageByteArray);
			BIT_STRING keyUsage = null;

			if (keyUsageObject instanceof BIT_STRING) {
				keyUsage = (BIT_STRING)keyUsageObject;
			} else {
				keyUsage = (BIT_STRING) DerCoder.decode((byte[])keyUsageObject.getValue());
			}

			String keyUsageString = keyUsage.getBinaryString();
			// An empty bit string has no usage bits set, so signing is not allowed.
			if (keyUsageString.length() < 1 ) 
				return false;

			// Bit 0 is digitalSignature.
			char digitalSignatureBit = keyUsageString.charAt(0);
			if (digitalSignatureBit == '1') 
				return true;
			
			if (keyUsageString.length() < 2 ) 
				return false;

			// Bit 1 is nonRepudiation; either it or bit 0 is enough.
			char nonRepudiationBit = keyUsageString.charAt(1);
			if (nonRepudiationBit != '1') 
				return false;
			else
				return true;
		} catch (Exception e) {
			/* if any error occurs, always throw exception */
			throw new CertificateException("Error checking signer certificate: "
					+ e.getMessage());
		}
	}


}
