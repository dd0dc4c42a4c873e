package iaik.pki.revocation;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;

import java.util.Date;

/**
 * Decides which issuers of revocation information (CRL issuers, OCSP responders) are trusted
 * while the status of one certificate is checked.
 */
public interface RevocationTrustProfile {

  /**
   * Checks whether the given certificate may issue CRLs for the checked certificate.
   *
   * @param crlIssuer the certificate of the CRL issuer
   * @param date the date for which the CRL is used
   * @param tid the transaction id for logging
   * @return the trust result
   */
  public TrustResult isIssuerTrustedToIssueCRL(X509Certificate crlIssuer, Date date,
      TransactionId tid);

  /**
   * Checks whether the given certificate is a trusted OCSP responder for the checked certificate.
   *
   * @param ocspResponder the certificate of the OCSP responder
   * @param date the date for which the response is used
   * @param tid the transaction id for logging
   * @return the trust result
   */
  public TrustResult isIssuerTrustedOCSPResponder(X509Certificate ocspResponder, Date date,
      TransactionId tid);

  /**
   * Returns the certificates with the given subject name (and matching the authority key
   * identifier, if given) that may have signed revocation information issued at the given date.
   *
   * @param issuerDN the name of the issuer of the revocation information
   * @param authorityKeyId the authority key identifier of the revocation information, may be null
   * @param issuingDate the date the revocation information was issued
   * @param tid the transaction id for logging
   * @return the candidate certificates, never null
   */
  public X509Certificate[] getIssuerCertificate(Name issuerDN,
      AuthorityKeyIdentifier authorityKeyId, Date issuingDate, TransactionId tid);
}
