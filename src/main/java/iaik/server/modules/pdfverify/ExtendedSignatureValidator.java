/*
 * Turns one verified PAdES approval signature into an ETSI validation report that is stored on the
 * extended result. validateSignature validates the signer certificate against the CMS certificates
 * and records that outcome on the wrapped basic result. It has the CAdES validator build the basic
 * report, then lowers the report when the time-stamp or store conditions of the target level fail,
 * using the two private checks. The class holds no state.
 */
package iaik.server.modules.pdfverify;

import iaik.asn1.DerCoder;
import iaik.asn1.structures.Attribute;
import iaik.cms.SignerInfo;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pdf.cmscades.CadesSignature;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pki.PKIProfile;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.server.modules.SignatureVerificationResultImplementation;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Makes the ETSI validation report of a PAdES signature, as the CAdES validator of
 * {@link iaik.server.modules.cmsverify.ExtendedSignatureValidator} does, with the document
 * time-stamps: level T is reached by a valid signature time-stamp or a valid document time-stamp
 * over the signature; LT needs a document security store besides; LTA needs a valid document
 * time-stamp besides.
 */
class ExtendedSignatureValidator {

  private ExtendedSignatureValidator() {
  }

  /**
   * Validates one approval signature and sets the report and the certificate validation result on
   * the given result.
   */
  static void validateSignature(ApprovalSignature signature,
      CadesSignature cadesSignature, X509Certificate signerCertificate,
      Date validationTime, String targetLevel, PKIProfile pkiProfile,
      List documentTimestamps, ExtendedPDFSignatureVerificationResult result,
      Log log, TransactionId transactionId, Integer signatureValueCode)
      throws PDFSignatureVerificationException {
    // Only iaik X509Certificate entries are kept, since verifyCertificate takes an X509Certificate
    // array; other certificate types are dropped.
    Certificate[] certificates = cadesSignature.getSignedDataObject().getCertificates();
    List chain = new ArrayList();
    for (int i = 0; i < certificates.length; i++) {
      if (certificates[i] instanceof X509Certificate) {
        chain.add(certificates[i]);
      }
    }
    CertificateValidationResult certificateResult = CMSVerifyUtils
        .verifyCertificate(signerCertificate, (X509Certificate[]) chain
            .toArray(new X509Certificate[0]), validationTime, pkiProfile, log,
            transactionId);
    // This is set before any level check, so the certificate outcome is recorded whatever level
    // the report reaches.
    result.getPDFSignatureVerificationResult().setCertificateValidationResult(
        certificateResult);

    // Any code other than CODE_SIGNATURE_VALID, null included, gives 2.
    int failureIndicator = BasicSignatureVerificationResult.CODE_SIGNATURE_VALID
        .equals(signatureValueCode) ? 0 : 2;
    ValidationReport report = iaik.server.modules.cmsverify.ExtendedSignatureValidator
        .basicReport(failureIndicator, certificateResult, targetLevel);
    // Level checks run only on a fully passed report with a target above B. The document
    // time-stamp is checked first and reused, and the signature time-stamp is checked only when no
    // document time-stamp covers the signature. For example, target LTA with a valid signature
    // time-stamp and a store but no covering document time-stamp fails only the third test, with
    // FORMAT_FAILURE. Any target other than B, T and LTA is checked like LT.
    if (report.getStatus() == SVAConstants.Status.TOTAL_PASSED
        && !SignatureVerificationProfile.LEVEL_B.equals(targetLevel)) {
      boolean documentTimestamp = hasValidDocumentTimestamp(signature,
          documentTimestamps, pkiProfile, log, transactionId);
      if (!documentTimestamp
          && !hasValidSignatureTimestamp(cadesSignature, pkiProfile, log, transactionId)) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(
            report, SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND);
      } else if (!SignatureVerificationProfile.LEVEL_T.equals(targetLevel)
          && !signature.hasDocumentSecurityStore()) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(
            report, SVAConstants.SubStatus.FORMAT_FAILURE);
      } else if (SignatureVerificationProfile.LEVEL_LTA.equals(targetLevel)
          && !documentTimestamp) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(
            report, SVAConstants.SubStatus.FORMAT_FAILURE);
      }
    }
    if (log != null) {
      log.info(transactionId, report, null);
    }
    ((SignatureVerificationResultImplementation) result).setSigValReport(report);
  }

  /**
   * Tells whether the signer carries a valid signature time-stamp.
   */
  private static boolean hasValidSignatureTimestamp(CadesSignature cadesSignature,
      PKIProfile pkiProfile, Log log, TransactionId transactionId) {
    // Only the first signer is consulted.
    SignerInfo signerInfo = cadesSignature.getSignedDataObject().getSignerInfos()[0];
    Attribute timeStamp = signerInfo
        .getUnsignedAttribute(iaik.server.modules.cmsverify.ExtendedSignatureValidator.SIGNATURE_TIME_STAMP);
    // The first attribute value is DER-encoded and verified against the signer's signature value,
    // and a non-null result counts as valid. A missing attribute gives false without verifying
    // anything.
    return timeStamp != null
        && iaik.server.modules.cmsverify.ExtendedSignatureValidator.verifyTimeStamp(
            DerCoder.encode(timeStamp.getValue()[0]), signerInfo.getSignatureValue(),
            pkiProfile, log, transactionId) != null;
  }

  /**
   * Tells whether a valid document time-stamp covers the signature, that is signs bytes beyond
   * its end.
   */
  private static boolean hasValidDocumentTimestamp(ApprovalSignature signature,
      List documentTimestamps, PKIProfile pkiProfile, Log log,
      TransactionId transactionId) {
    // A PDF byte range holds the offset and length before the contents gap, then the offset and
    // length after it, so [2] + [3] is where the signed bytes end.
    int[] range = signature.getByteRange();
    for (int i = 0; documentTimestamps != null && i < documentTimestamps.size(); i++) {
      DocumentTimestamp timestamp = (DocumentTimestamp) documentTimestamps.get(i);
      int[] covered = timestamp.getByteRange();
      // For example, a signature range [0, 100, 200, 50] ends at 250. A time-stamp ending at 250
      // or earlier cannot cover it and is skipped, while one ending at 480 is verified.
      if (covered[2] + covered[3] <= range[2] + range[3]) {
        continue;
      }
      try {
        if (iaik.server.modules.cmsverify.ExtendedSignatureValidator.verifyTimeStamp(
            timestamp.getContents(), timestamp.getSignedContent(), pkiProfile, log,
            transactionId) != null) {
          return true;
        }
      } catch (IOException e) {
        // An unreadable time-stamp is logged and the next one is tried rather than ending the
        // search.
        if (log != null) {
          log.warn(transactionId, "Document time-stamp can't be read", e);
        }
      }
    }
    return false;
  }
}
