/*
 * Maps CMS signer information onto verification results: a static table translates a pair of
 * digest and signature algorithm IDs into a signature algorithm name, and two helpers turn a
 * signer certificate into a CertificateValidationResult. verifyCertificate asks a PKI module built
 * from the given profile to validate the certificate at a given time, then hands the outcome to
 * buildResult, which can also be called directly with a PKIResult obtained elsewhere. buildResult
 * reads the qualified and public authority properties from the certificate, reduces the PKI
 * outcome to one of the interface's result codes, and guarantees a non-empty certificate chain.
 * The table is filled once when the class loads and is shared by every caller.
 */
package iaik.server.cmspdfverify;

import iaik.asn1.structures.AlgorithmID;
import iaik.cms.CMSAlgorithmID;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.server.modules.cmsverify.ConfigurationException;
import iaik.servertools.CertificateUtils;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Utility class.
 *
 * This class cannot be instantiated or subclassed.
 */
public final class CMSVerifyUtils {

  /**
   * The name of this class.
   */
  private static final String CLASS_NAME = "UtilVerify";

  /**
   * Keys are two-element lists ordered digest first, signature second. Lookups depend on List
   * equality, which compares element by element in order, so a caller must build its key the same
   * way, e.g. Arrays.asList(new AlgorithmID[] { digestAlg, sigAlg }).
   */
  private static Hashtable algorithmNamesMap_;

  static {
    // The block below stores 56 entries, more than this initial capacity of 45, so the table grows
    // while it is filled; this costs time only once, at class load.
    algorithmNamesMap_ = new Hashtable(45);

    // For each digest several signature IDs map to the same name: the bare key algorithm
    // (rsaEncryption or rsa) and the combined digest-with-RSA ID. For example, (sha256,
    // rsaEncryption), (sha256, rsa) and (sha256, sha256WithRSAEncryption) all yield
    // "SHA256withRSA". Whirlpool has no combined ID, only the two bare forms.
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.sha1, AlgorithmID.rsaEncryption }), "SHA1withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.sha1WithRSAEncryption }), "SHA1withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.sha1WithRSAEncryption_ }), "SHA1withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.rsa }), "SHA1withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha224,
        AlgorithmID.rsaEncryption }), "SHA224withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha224,
        AlgorithmID.rsa }), "SHA224withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.sha224, AlgorithmID.sha224WithRSAEncryption }), "SHA224withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha256,
        AlgorithmID.rsaEncryption }), "SHA256withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha256,
        AlgorithmID.rsa }), "SHA256withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.sha256, AlgorithmID.sha256WithRSAEncryption }), "SHA256withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha384,
        AlgorithmID.rsaEncryption }), "SHA384withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha384,
        AlgorithmID.rsa }), "SHA384withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.sha384, AlgorithmID.sha384WithRSAEncryption }), "SHA384withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha512,
        AlgorithmID.rsaEncryption }), "SHA512withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha512,
        AlgorithmID.rsa }), "SHA512withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.sha512, AlgorithmID.sha512WithRSAEncryption }), "SHA512withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md5,
        AlgorithmID.rsaEncryption }), "MD5withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md5,
        AlgorithmID.rsa }), "MD5withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md5,
        AlgorithmID.md5WithRSAEncryption }), "MD5withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md2,
        AlgorithmID.rsaEncryption }), "MD2withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md2,
        AlgorithmID.rsa }), "MD2withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md2,
        AlgorithmID.md2WithRSAEncryption }), "MD2withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.ripeMd128, AlgorithmID.rsaEncryption }), "RIPEMD128withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.ripeMd128, AlgorithmID.rsa }), "RIPEMD128withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.ripeMd128, AlgorithmID.rsaSignatureWithRipemd128 }),
        "RIPEMD128withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.ripeMd160, AlgorithmID.rsaEncryption }), "RIPEMD160withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.ripeMd160,
        AlgorithmID.rsa }), "RIPEMD160withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.ripeMd160, AlgorithmID.rsaSignatureWithRipemd160 }),
        "RIPEMD160withRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.whirlpool, AlgorithmID.rsaEncryption }), "WHIRLPOOLwithRSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] {
        AlgorithmID.whirlpool, AlgorithmID.rsa }), "WHIRLPOOLwithRSA");

    // For PSS the signature ID is always rsassaPss, so the name is chosen by the digest alone.
    // Both sha1 and sha lead to "SHA1withRSAandMGF1".
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.rsassaPss }), "SHA1withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha,
        AlgorithmID.rsassaPss }), "SHA1withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha224,
        AlgorithmID.rsassaPss }), "SHA224withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha256,
        AlgorithmID.rsassaPss }), "SHA256withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha384,
        AlgorithmID.rsassaPss }), "SHA384withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha512,
        AlgorithmID.rsassaPss }), "SHA512withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md5,
        AlgorithmID.rsassaPss }), "MD5withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.md2,
        AlgorithmID.rsassaPss }), "MD2withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.ripeMd128,
        AlgorithmID.rsassaPss }), "RIPEMD128withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.ripeMd160,
        AlgorithmID.rsassaPss }), "RIPEMD160withRSAandMGF1");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.whirlpool,
        AlgorithmID.rsassaPss }), "WHIRLPOOLwithRSAandMGF1");

    // DSA is mapped only together with sha1, through three differently named signature IDs that
    // all give "SHA1withDSA".
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.dsaWithSHA }), "SHA1withDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.dsaWithSHA1 }), "SHA1withDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.dsa_With_SHA1 }), "SHA1withDSA");

    // Only SHA-1 also accepts the generic ecdsa ID; for SHA-224 to SHA-512 the key must hold the
    // matching combined CMSAlgorithmID.
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.ecdsa }), "SHA1withECDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        AlgorithmID.ecdsa_With_SHA1 }), "SHA1withECDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha224,
        CMSAlgorithmID.ecdsa_With_SHA224 }), "SHA224withECDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha256,
        CMSAlgorithmID.ecdsa_With_SHA256 }), "SHA256withECDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha384,
        CMSAlgorithmID.ecdsa_With_SHA384 }), "SHA384withECDSA");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha512,
        CMSAlgorithmID.ecdsa_With_SHA512 }), "SHA512withECDSA");

    // The plain ECDSA IDs map to names ending in "Plain", which keeps them apart from the ECDSA
    // names above.
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.ripeMd160,
        CMSAlgorithmID.ecdsa_plain_With_RIPEMD160 }), "RIPEMD160withECDSAPlain");

    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha1,
        CMSAlgorithmID.ecdsa_plain_With_SHA1 }), "SHA1withECDSAPlain");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha224,
        CMSAlgorithmID.ecdsa_plain_With_SHA224 }), "SHA224withECDSAPlain");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha256,
        CMSAlgorithmID.ecdsa_plain_With_SHA256 }), "SHA256withECDSAPlain");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha384,
        CMSAlgorithmID.ecdsa_plain_With_SHA384 }), "SHA384withECDSAPlain");
    algorithmNamesMap_.put(Arrays.asList(new AlgorithmID[] { AlgorithmID.sha512,
        CMSAlgorithmID.ecdsa_plain_With_SHA512 }), "SHA512withECDSAPlain");
  }

  /**
   * Key usage bits with only digitalSignature set.
   */
  protected final static boolean[] DIGITAL_SIGNATURE_KEY_USAGE = new boolean[] {
      true, false, false, false, false, false, false, false, false };

  /**
   * A private constructor is the only constructor, so together with the final class no instance
   * and no subclass can exist.
   */
  private CMSVerifyUtils() {
  }

  /**
   * Returns a map from lists of (digest algorithm, signature algorithm) IDs
   * to signature algorithm names.
   *
   * @return The algorithmNamesMap value
   */
  public static Hashtable getAlgorithmNamesMap() {
    // The live shared table is returned, not a copy, so a caller's put or remove changes the
    // lookups seen by every later caller.
    return algorithmNamesMap_;
  }

  /**
   * Module creation failures abort the call with a ConfigurationException; because the method
   * declares no throws clause, that exception must be unchecked. Validation failures do not abort:
   * they are logged and still produce a result.
   */
  public static CertificateValidationResult verifyCertificate(
      X509Certificate signerCert, X509Certificate[] additionalCertificate,
      Date time, PKIProfile pkiProfile, Log logger, TransactionId transactionId) {
    PKIModule pkiModule;
    try {
      // A PKI module is requested from the factory on each call for the given profile; nothing is
      // cached here.
      pkiModule = PKIFactory.getInstance().getPKIModule(pkiProfile);
    }
    catch (PKIException ex) {
      String message = "Could not instantiate PKI module.";
      if (logger != null) {
        logger.error(transactionId, message, ex);
      }
      // The original PKIException is kept as the cause, together with the fixed code string.
      throw new ConfigurationException(message, ex, "UtilVerify:1");
    }

    PKIResult pkiResult;
    try {
      // The validation time is passed through, so the outcome reflects the certificate's status at
      // that date rather than at the moment of the call.
      pkiResult = pkiModule.validateCertificate(time, signerCert,
          additionalCertificate, null, transactionId);
    }
    catch (PKIException e) {
      // A null result leads buildResult to report UNTRUSTED_NO_TRUSTED_ROOT, with a chain holding
      // only the signer certificate.
      pkiResult = null;

      String message = "Error validating signer certificate.";
      if (logger != null) {
        logger.error(transactionId, message, e);
      }
    }

    return buildResult(signerCert, pkiResult, logger, transactionId);
  }

  /**
   * Works in three independent steps: the qualified flag, the public authority flag and ID, then
   * the result code, followed by the chain fallback. An extension parsing error in the first two
   * steps is logged and treated as false or null, so those checks never stop the method.
   */
  public static CertificateValidationResult buildResult(
      X509Certificate signerCert, PKIResult pkiResult,
      Log logger, TransactionId transaction) {

    List certChain = null;

    // check if signer cert is qualified
    boolean qualifiedCert;
    try {
      qualifiedCert = CertificateUtils.isQualifiedCertificate(signerCert);
    }
    catch (X509ExtensionException ex) {
      if (logger != null) {
        logger.error(transaction, "Could not check, if signer certificate is a "
            + "qualified certificate.", ex);
      }
      qualifiedCert = false;
    }

    // check if signer cert is a public authority certificate
    boolean pubAuthCert;
    // Stays null whenever the certificate is not a public authority certificate or its ID cannot
    // be read.
    String pubAuthID;
    try {
      pubAuthCert = CertificateUtils.isPublicAuthorityCertificate(signerCert);
    }
    catch (X509ExtensionException ex) {
      if (logger != null) {
        logger.error(transaction, "Could not check, if signer certificate is"
            + " an public authority certificate.", ex);
      }
      pubAuthCert = false;
    }
    // The ID is read only when the flag is true, so a certificate without the property never
    // triggers a second extension parse.
    if (pubAuthCert) {
      try {
        pubAuthID = CertificateUtils.getPublicAuthorityID(signerCert);
      }
      catch (X509ExtensionException ex) {
        if (logger != null) {
          logger.error(transaction, "Could not check, if signer certificate is"
              + " an public authority certificate.", ex);
        }
        pubAuthID = null;
      }
    }
    else {
      pubAuthID = null;
    }

    // check result of certificate validation
    Integer certValCode;
    // A null pkiResult comes from a failed validation call in verifyCertificate and is treated
    // like a missing trusted root.
    if (pkiResult == null) {

      // No trusted root found
      certValCode = CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
    }
    else {
      // The chain comes from the validation result when there is one; otherwise certChain stays
      // null and the fallback at the end supplies it.
      ValidationResult valResult = pkiResult.getValidationResult();
      if (valResult != null) {
        certChain = pkiResult.getValidationResult().getCertificateChain();
      }
      // Only when the PKI module reports the certificate as valid is TRUSTED returned; every other
      // path below ends in an UNTRUSTED code.
      if (pkiResult.isCertificateValid()) {

        // Everything is good; we can accept it.
        certValCode = CertificateValidationResult.TRUSTED;
      }
      else {

        // Cert is not trusted. If the key usge/extKeyUsageValid is ok
        // we can have a look at the different reasons.
        if (pkiResult.isKeyUsageValid()) {

          // Now, we check the failed reasons.
          ConstructionResult consResult =
              pkiResult.getConstructionResult();
          // If no chain could be built, the failure is reported as a missing trusted root without
          // looking at validation details.
          if (consResult.getChainsCount() <= 0) {

            // We found no trusted root certificate.
            certValCode =
                CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
          }
          else {

            // Validation of certificate has failed. Check the reasons
            if (valResult.getValidationResult().equals("INVALID")) {
              // The cast assumes that a validation result with status "INVALID" is always a
              // ValidationResultInvalid instance.
              ValidationResultInvalid valResultInvalid
                  = (ValidationResultInvalid) valResult;
              String failedReason =
                  valResultInvalid.getFailedReason();
              // The code is first set to unknown, then refined: revoked if the status is
              // "Invalid", on hold if the unknown reason is "CertificateOnHold", otherwise left as
              // unknown.
              if (failedReason.equals("REVOCATION")) {

                // Set this to unknown; status could also be on-hold.
                certValCode = CertificateValidationResult
                    .UNTRUSTED_REVOCATION_STATUS_UNKOWN;

                // Find out the real reason.
                RevocationStatus revStat =
                    valResultInvalid.getCertificateStatus();
                // Any status other than "Invalid" is cast to RevocationStatusUnknown, so this
                // branch expects only those two kinds of revocation status.
                if (revStat.getStatusCode().equals("Invalid")) {

                  // Invalid (revoked)
                  certValCode =
                      CertificateValidationResult.UNTRUSTED_REVOKED;
                }
                else {

                  // Otherwise it has to be unknown
                  RevocationStatusUnknown revStatUnknown =
                      (RevocationStatusUnknown) revStat;
                  if (revStatUnknown.getUnknownReason().equals(
                      "CertificateOnHold")) {

                    // On hold
                    certValCode = CertificateValidationResult
                        .UNTRUSTED_REVOCATION_STATUS_ON_HOLD;
                  }
                  else {

                    // Unknown
                    certValCode = CertificateValidationResult
                        .UNTRUSTED_REVOCATION_STATUS_UNKOWN;
                  }
                }
              }
              else if (failedReason.equals("CHAINING")) {
                // Chaining failures have no code of their own and are reported as a missing
                // trusted root.
                certValCode =
                    CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
              }
              else if (failedReason.equals("EXTENSIONS")) {
                // Extension failures are reported as a missing trusted root as well.
                certValCode =
                    CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
              }
              else if (failedReason.equals("CERTIFICATE NOT YET VALID")) {
                // A not-yet-valid and an expired certificate both map to the single validity
                // period code.
                certValCode =
                    CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD;
              }
              else if (failedReason.equals("CERTIFICATE EXPIRED")) {
                certValCode =
                    CertificateValidationResult.UNTRUSTED_OUTSIDE_VALIDITY_PERIOD;
              }
              else {
                // An unknown reason string is logged and then falls back to the missing trusted
                // root code, so new reasons never cause an exception here.
                if (logger != null) {
                  logger.error(transaction,
                      "Unexpected certificate invalid reason code "
                      + failedReason,
                      null);
                }

                certValCode =
                    CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
              }
            }
            else {
              // This is the case where the validation status is not "INVALID" even though the
              // certificate was judged not valid. It is logged and reported as a missing trusted
              // root.
              if (logger != null) {
                logger.error(transaction,
                    "Revocation information inconsistency. Validation "
                    + "result valid but certificate not trusted",
                    null);
              }

              certValCode =
                  CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
            }
          }
        }
        else {
          // When key usage is invalid, the failure reasons are not examined and the missing
          // trusted root code is used.
          if (logger != null) {
            logger.error(transaction,
                "Certificate key usage invalid",
                null);
          }

          certValCode =
              CertificateValidationResult.UNTRUSTED_NO_TRUSTED_ROOT;
        }
      }
    }

    // Guarantees that the returned chain is never null and never empty. For example, after a
    // failed validation call the chain is a new Vector containing only signerCert.
    if (certChain == null) {
      certChain = new Vector();
    }
    // An empty list returned by the validation result is filled in place, so that list object
    // itself gains the signer certificate.
    if (certChain.size() == 0) {
      certChain.add(signerCert);
    }

    // The chain is passed by reference, so the result holds the same list object that was built or
    // filled above.
    return new DefaultCertificateValidationResult(certChain, certValCode,
        qualifiedCert, pubAuthCert, pubAuthID);
  }
}
