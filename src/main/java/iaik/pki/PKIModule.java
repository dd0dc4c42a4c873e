package iaik.pki;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Validates certificates under one PKI profile. Instances come from
 * {@link PKIFactory#getPKIModule(PKIProfile)}.
 */
public interface PKIModule {

  /**
   * Constructs the chains from the certificate to a trusted certificate and validates them.
   *
   * @param date the date for which the certificate is validated
   * @param cert the certificate
   * @param supplementalCerts further certificates that may be issuers in the chain, may be null
   * @param keyUsage the key usage the certificate must have, indexed as in
   *          {@link java.security.cert.X509Certificate#getKeyUsage()}; null for none
   * @param tid the transaction id for logging
   * @return the result
   * @throws PKIException if the certificate cannot be validated at all
   */
  public PKIResult validateCertificate(Date date, X509Certificate cert,
      X509Certificate[] supplementalCerts, boolean[] keyUsage, TransactionId tid)
      throws PKIException;
}
