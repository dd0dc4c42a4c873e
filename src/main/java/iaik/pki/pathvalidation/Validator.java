package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.RevocationProfile;

import java.util.Date;
import java.util.List;

/**
 * Validates certificate chains (RFC 5280, 6.1). Instances are made by {@link ValidationFactory},
 * one for each validation.
 */
public interface Validator {

  /**
   * Validates a certificate chain.
   *
   * @param chain the chain as list of CertInfo, the end certificate first and the trust anchor
   *          last; all but the first are CertIssuers
   * @param signatureDate the date for which the chain is validated
   * @param pkiModule the PKI module used to validate the issuers of revocation information
   * @param revocationProfile the revocation parameters of the call
   * @param tid the transaction id for logging
   * @return the validation result
   * @throws PKIException if the chain cannot be validated at all
   */
  public ValidationResult validateChain(List chain, Date signatureDate, PKIModule pkiModule,
      RevocationProfile revocationProfile, TransactionId tid) throws PKIException;

  /**
   * Sets the checker used for revocation checking.
   *
   * @param statusChecker the status checker
   */
  public void setCertificateStatusChecker(CertificateStatusChecker statusChecker);
}
