package iaik.server.modules.xml;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The XAdES SigningCertificate qualifying property.
 */
public interface SigningCertificate extends Property {

	/**
	 * An identifier of a certificate: its digest, issuer and serial number.
	 */
	public interface CertIDType {

		/**
		 * checks whether this identifier identifies the given certificate.
		 * 
		 * @param certificate
		 *           the certificate to check.
		 * @param log
		 *           the log to be used.
		 * @param transactionId
		 *           the transaction id for the log.
		 * @return <code>true</code> if digest, issuer and serial number match.
		 */
		public boolean identifies(X509Certificate certificate, Log log, TransactionId transactionId);

		/**
		 * returns the digest of the certificate.
		 */
		public byte[] getHashValue();

		/**
		 * returns the name of the digest algorithm (e.g. "SHA-256").
		 */
		public String getHashAlgorithmName();

		/**
		 * returns the issuer name of the certificate.
		 */
		public String getIssuerDN();

		/**
		 * returns the serial number of the certificate.
		 */
		public BigInteger getSerialNumber();
	}

	/**
	 * returns the certificate identifiers.
	 * 
	 * @return a list of {@link CertIDType}s.
	 */
	public List getCertificateIdentifiers();
}
