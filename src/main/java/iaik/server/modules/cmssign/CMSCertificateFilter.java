package iaik.server.modules.cmssign;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.modules.keys.CertificateFilter;
import iaik.servertools.CertificateUtils;
import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.util.Date;
import java.util.List;

/**
 * Accepts a signing key if its signer certificate (the first of the chain) is valid at the
 * signing time and its key usage allows signing. The system property
 * {@link CMSSignatureImpl#DISABLE_SIGNER_CERT_CHECK_PROPERTY} set to "true" turns the check off.
 */
class CMSCertificateFilter implements CertificateFilter
{
  private Date signingTime_;

  private Log log_;

  private TransactionId transactionId_;

  /**
   * @param signingTime the signing time the certificate must be valid at.
   * @param log the log.
   * @param transactionId the transaction id.
   */
  CMSCertificateFilter(Date signingTime, Log log, TransactionId transactionId)
  {
    signingTime_ = signingTime;
    log_ = log;
    transactionId_ = transactionId;
  }

  public boolean accept(List certificateChain)
  {
    if (Boolean.getBoolean(CMSSignatureImpl.DISABLE_SIGNER_CERT_CHECK_PROPERTY))
    {
      return true;
    }
    X509Certificate signerCertificate = (X509Certificate) certificateChain.get(0);
    if (signingTime_.before(signerCertificate.getNotBefore()) || signingTime_.after(signerCertificate.getNotAfter()))
    {
      log_.debug(transactionId_, "Certificate " + signerCertificate.getSubjectDN() + " not valid at " + signingTime_, null);
      return false;
    }
    try
    {
      if (!CertificateUtils.isSignerCertificate(signerCertificate, null))
      {
        log_.debug(transactionId_, "Key usage of " + signerCertificate.getSubjectDN() + " does not allow signing", null);
        return false;
      }
    }
    catch (CertificateException e)
    {
      log_.warn(transactionId_, "Cannot check key usage of " + signerCertificate.getSubjectDN(), e);
      return false;
    }
    return true;
  }
}
