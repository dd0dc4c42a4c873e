package iaik.server.modules.cmsverify;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIProfile;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.server.modules.SignatureVerificationResultImplementation;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Makes the ETSI validation report of a CAdES signer: the signature value and content hash, the
 * signer certificate and the elements the target level asks for (B: none more; T: a valid
 * signature time-stamp; LT: certificate and revocation values; LTA: an archive time-stamp).
 * <p>
 * Statuses: a bad content hash or signature value is TOTAL_FAILED (HASH_FAILURE,
 * SIG_CRYPTO_FAILURE, FORMAT_FAILURE for other signature errors); a signer certificate that is
 * not trusted is INDETERMINATE with the sub status of its reason; a level not reached is
 * INDETERMINATE (NO_VALID_TIMESTAMPS_FOUND for T, FORMAT_FAILURE for LT and LTA); otherwise
 * TOTAL_PASSED / SUCCESS.
 * </p>
 */
public class ExtendedSignatureValidator {

  public static final ObjectID SIGNATURE_TIME_STAMP = new ObjectID(
      "1.2.840.113549.1.9.16.2.14", "signatureTimeStampToken");

  static final ObjectID CERTIFICATE_VALUES = new ObjectID(
      "1.2.840.113549.1.9.16.2.23", "certValues");

  static final ObjectID REVOCATION_VALUES = new ObjectID(
      "1.2.840.113549.1.9.16.2.24", "revocationValues");

  static final ObjectID ARCHIVE_TIME_STAMP = new ObjectID("0.4.0.1733.2.4",
      "archiveTimestampV3");

  private ExtendedSignatureValidator() {
  }

  /**
   * Validates one signer and sets the report and the certificate validation result on the given
   * result.
   * 
   * @param failureIndicator
   *          0 valid, 1 content hash mismatch, 2 bad signature value, 3 other signature error
   */
  public static void validateSignature(SignedDataStream signedData,
      SignerInfo signerInfo, X509Certificate signerCertificate,
      Date validationTime, String targetLevel, PKIProfile pkiProfile,
      ExtendedCMSSignatureVerificationResult result, Integer failureIndicator,
      Log log, TransactionId transactionId) throws CMSException,
      CodingException, CMSSignatureVerificationException {
    CertificateValidationResult certificateResult = CMSVerifyUtils
        .verifyCertificate(signerCertificate, toX509(signedData
            .getCertificates()), validationTime, pkiProfile, log, transactionId);
    result.getCMSSignatureVerificationResult().setCertificateValidationResult(
        certificateResult);

    ValidationReport report = basicReport(failureIndicator.intValue(),
        certificateResult, targetLevel);
    if (report.getStatus() == SVAConstants.Status.TOTAL_PASSED
        && !SignatureVerificationProfile.LEVEL_B.equals(targetLevel)) {
      Attribute timeStamp = signerInfo.getUnsignedAttribute(SIGNATURE_TIME_STAMP);
      if (timeStamp == null
          || verifyTimeStamp(DerCoder.encode(timeStamp.getValue()[0]),
              signerInfo.getSignatureValue(), pkiProfile, log, transactionId) == null) {
        levelNotReached(report, SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND);
      } else if (!SignatureVerificationProfile.LEVEL_T.equals(targetLevel)
          && (signerInfo.getUnsignedAttribute(CERTIFICATE_VALUES) == null
              || signerInfo.getUnsignedAttribute(REVOCATION_VALUES) == null)) {
        levelNotReached(report, SVAConstants.SubStatus.FORMAT_FAILURE);
      } else if (SignatureVerificationProfile.LEVEL_LTA.equals(targetLevel)
          && signerInfo.getUnsignedAttribute(ARCHIVE_TIME_STAMP) == null) {
        levelNotReached(report, SVAConstants.SubStatus.FORMAT_FAILURE);
      }
    }
    if (log != null) {
      log.info(transactionId, report, null);
    }
    ((SignatureVerificationResultImplementation) result).setSigValReport(report);
  }

  /**
   * The report from the signature check and the certificate validation alone.
   * 
   * @param failureIndicator
   *          0 valid, 1 content hash mismatch, 2 bad signature value, 3 other signature error
   */
  public static ValidationReport basicReport(int failureIndicator,
      CertificateValidationResult certificateResult, String targetLevel) {
    ValidationReport report = new ValidationReport("validation of the signature for level "
        + targetLevel);
    SVAConstants.Status status = SVAConstants.Status.INDETERMINATE;
    SVAConstants.SubStatus subStatus;
    if (failureIndicator != 0) {
      status = SVAConstants.Status.TOTAL_FAILED;
      subStatus = failureIndicator == 1 ? SVAConstants.SubStatus.HASH_FAILURE
          : failureIndicator == 2 ? SVAConstants.SubStatus.SIG_CRYPTO_FAILURE
              : SVAConstants.SubStatus.FORMAT_FAILURE;
    } else {
      Integer code = certificateResult.getValidationResultCode();
      if (CertificateValidationResult.TRUSTED.equals(code)) {
        status = SVAConstants.Status.TOTAL_PASSED;
        subStatus = SVAConstants.SubStatus.SUCCESS;
      } else if (CertificateValidationResult.UNTRUSTED_REVOKED.equals(code)) {
        subStatus = SVAConstants.SubStatus.REVOKED_NO_POE;
      } else if (CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD.equals(code)) {
        subStatus = SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE;
      } else if (CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT.equals(code)) {
        subStatus = SVAConstants.SubStatus.NO_CERTIFICATE_CHAIN_FOUND;
      } else {
        subStatus = SVAConstants.SubStatus.TRY_LATER;
      }
    }
    report.setStatus(status);
    report.setSubStatus(subStatus);
    return report;
  }

  /**
   * Marks the target level as not reached.
   */
  public static void levelNotReached(ValidationReport report,
      SVAConstants.SubStatus subStatus) {
    report.setStatus(SVAConstants.Status.INDETERMINATE);
    report.setSubStatus(subStatus);
  }

  /**
   * Verifies an RFC 3161 time-stamp token over the given data: its message imprint, its
   * signature by the certificate it carries, and that certificate through the PKI module at the
   * time of the time-stamp.
   * 
   * @return the time of the time-stamp, or <code>null</code> if the token does not verify
   */
  public static Date verifyTimeStamp(byte[] token, byte[] data,
      PKIProfile pkiProfile, Log log, TransactionId transactionId) {
    try {
      TimeStampToken timeStamp = new TimeStampToken(new CMSSignedData(token));
      MessageDigest digest = MessageDigest.getInstance(timeStamp
          .getTimeStampInfo().getMessageImprintAlgOID().getId());
      if (!Arrays.equals(digest.digest(data), timeStamp.getTimeStampInfo()
          .getMessageImprintDigest())) {
        if (log != null) {
          log.warn(transactionId, "Time-stamp imprint does not match", null);
        }
        return null;
      }
      Collection matches = timeStamp.getCertificates().getMatches(
          timeStamp.getSID());
      if (matches.isEmpty()) {
        if (log != null) {
          log.warn(transactionId, "Time-stamp without its certificate", null);
        }
        return null;
      }
      X509CertificateHolder holder = (X509CertificateHolder) matches.iterator().next();
      timeStamp.validate(new JcaSimpleSignerInfoVerifierBuilder().build(holder));
      Date time = timeStamp.getTimeStampInfo().getGenTime();
      List others = new ArrayList();
      Collection all = timeStamp.getCertificates().getMatches(null);
      for (Object o : all) {
        others.add(new X509Certificate(((X509CertificateHolder) o).getEncoded()));
      }
      CertificateValidationResult tsaResult = CMSVerifyUtils.verifyCertificate(
          new X509Certificate(holder.getEncoded()),
          (X509Certificate[]) others.toArray(new X509Certificate[0]), time,
          pkiProfile, log, transactionId);
      if (!CertificateValidationResult.TRUSTED.equals(tsaResult
          .getValidationResultCode())) {
        if (log != null) {
          log.warn(transactionId, "Time-stamp certificate not trusted", null);
        }
        return null;
      }
      return time;
    } catch (Exception e) {
      if (log != null) {
        log.warn(transactionId, "Time-stamp does not verify: " + e.getMessage(), e);
      }
      return null;
    }
  }

  /**
   * The X.509 certificates among the given ones.
   */
  static X509Certificate[] toX509(Certificate[] certificates) {
    List list = new ArrayList();
    for (int i = 0; certificates != null && i < certificates.length; i++) {
      if (certificates[i] instanceof X509Certificate) {
        list.add(certificates[i]);
      }
    }
    return (X509Certificate[]) list.toArray(new X509Certificate[0]);
  }
}
