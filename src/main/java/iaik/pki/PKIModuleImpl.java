package iaik.pki;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.CertPathConstructorFactory;
import iaik.pki.pathconstruction.ConstructionParameters;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationConfiguration;
import iaik.pki.pathvalidation.ValidationFactory;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.Validator;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.truststore.TrustStore;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Iterator;

/**
 * Default implementation of PKIModule: constructs all chains from the certificate to a trusted
 * certificate and validates them one by one until one is valid.
 */
class PKIModuleImpl implements PKIModule {

  protected static Log log_ = LogFactory.getLog("pki");

  protected PKIProfile profile_;

  /**
   * The trust store of the profile.
   */
  protected TrustStore trustStore_;

  /**
   * The cache of certificate information over the certificate stores.
   */
  protected CertInfoStore certInfoStore_;

  protected ValidationConfiguration validationConfiguration_;

  /**
   * The revocation checker, null if revocation checking is not configured.
   */
  protected CertificateStatusChecker statusChecker_;

  PKIModuleImpl(PKIProfile profile, TrustStore trustStore, CertInfoStore certInfoStore,
      ValidationConfiguration validationConfiguration, CertificateStatusChecker statusChecker) {
    profile_ = profile;
    trustStore_ = trustStore;
    certInfoStore_ = certInfoStore;
    validationConfiguration_ = validationConfiguration;
    statusChecker_ = statusChecker;
  }

  public PKIResult validateCertificate(Date date, X509Certificate cert,
      X509Certificate[] supplementalCerts, boolean[] keyUsage, TransactionId tid)
      throws PKIException {
    if (cert == null) {
      throw new NullPointerException("Certificate must not be null");
    }
    // Without AutoAddCertificates the certificates are only cached for the validation.
    boolean store = profile_.getAutoAddCertificates();
    CertStore cs = certInfoStore_.getWriteableCertStore(tid);
    CertInfo eeCertInfo = certInfoStore_.createCertInfo(cert, cs, store, tid);
    for (int i = 0; supplementalCerts != null && i < supplementalCerts.length; i++) {
      certInfoStore_.createCertInfo(supplementalCerts[i], cs, store, tid);
    }
    // Trust anchors that stand only in the trust store become known issuers.
    for (Iterator i = trustStore_.getTrustedCertificates(tid).iterator(); i.hasNext();) {
      certInfoStore_.createCertInfo((X509Certificate) i.next(), cs, store, tid);
    }

    ConstructionParameters parameters = new ConstructionParameters(eeCertInfo, trustStore_, true,
        true, profile_.getUseAuthorityInfoAccess());
    ConstructionResult constructionResult =
        CertPathConstructorFactory.getCertPathConstructor().constructCertPath(parameters, tid);
    log_.debug(tid, constructionResult.getChainsCount() + " chains constructed", null);

    ValidationResult result = null;
    for (int i = 0; i < constructionResult.getChainsCount(); i++) {
      Validator validator =
          ValidationFactory.getValidator(profile_, validationConfiguration_, tid);
      if (profile_.getRevocationChecking()) {
        if (statusChecker_ == null) {
          throw new PKIException("Revocation checking not configured", null,
              getClass().getName() + ":1");
        }
        validator.setCertificateStatusChecker(statusChecker_);
      }
      ValidationResult chainResult = validator.validateChain(constructionResult.getCertChain(i),
          date, this, profile_, tid);
      if (result == null || "VALID".equals(chainResult.getValidationResult())) {
        result = chainResult;
      }
      if ("VALID".equals(chainResult.getValidationResult())) {
        break;
      }
    }
    return new PKIResultImpl(constructionResult, result, checkKeyUsage(cert, keyUsage));
  }

  /**
   * Checks that the certificate has every key usage asked for. A certificate without key usage
   * extension may be used for anything.
   */
  protected boolean checkKeyUsage(X509Certificate cert, boolean[] keyUsage) {
    boolean[] certKeyUsage = cert.getKeyUsage();
    if (keyUsage == null || certKeyUsage == null) {
      return true;
    }
    for (int i = 0; i < keyUsage.length; i++) {
      if (keyUsage[i] && (i >= certKeyUsage.length || !certKeyUsage[i])) {
        return false;
      }
    }
    return true;
  }
}
