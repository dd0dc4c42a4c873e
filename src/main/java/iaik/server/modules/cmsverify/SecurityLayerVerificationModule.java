package iaik.server.modules.cmsverify;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.InvalidContentHashException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.formvalidation.FormValidation;
import iaik.formvalidation.results.cades.CAdESFormValidationResult;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationResultImplementation;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>
 * This class implements a simple CMS signature verification module. It
 * verifies CMS signed data (SignedData). The signed content may be
 * encapsulated in the signature or given separately for a detached
 * signature.
 * </p>
 * <p>
 * The result objects carry codes to signal the verification result. For more
 * details please see the appropriate interface documentations.
 * </p>
 * <p>
 * The module checks the signature value and the content hash and validates
 * the signer certificate. Errors are reported by exceptions or by error
 * results. To help an application programmer to look up the code locations of
 * exceptions thrown an unique identifier string is appended to all exceptions.
 * This indicates the location in the source code where the exception was
 * thrown.
 * </p>
 */
public class SecurityLayerVerificationModule implements
    CMSSignatureVerificationModule
{
  /**
   * The internal logging facility is also exported. So any parent can check out
   * the logfile when <code>verifySignature()</code> or
   * <code>verifyCAdESSignature()</code> returns.
   * 
   * @return The log as instance of an iaik.logging.Log object.
   */
  public Log getLog()
  {
    return this.log_;
  }

  /**
   * The internal logging facility is also available to be set by the parent.
   * The parent may want to make use of this module. Set it...
   * 
   * @param log
   *          a facility to log all error, info and debugging messages
   */
  public void setLog(Log log)
  {
    this.log_ = log;
  }

  /**
   * Translate the set of attributes to properties. Then create a property list.
   * 
   * @param attribs
   *          the CMS attributes list
   * @return The list of Properties
   * @exception CMSSignatureVerificationException
   *              may be thrown in case of coding
   */
  private List getPropsFromAttribs(Attribute[] attribs)
      throws CMSSignatureVerificationException
  {
    // One property is added per attribute, in attribute order; a null array gives an empty list,
    // so callers never receive null.
    PropertyFactory factory = PropertyFactory.getInstance();
    List retval = new ArrayList();
    if (attribs != null) {
      for (int i = 0; i < attribs.length; ++i) {
        retval.add(factory
            .getProperty(attribs[i].getType(), attribs[i].getValue()));
      }
    }
    return retval;
  }

  /**
   * Initializing by passing the signature and the signed data. The signature
   * input stream is mandatory. The signedContent is may be null if it is a
   * encapsulating signature or it contains the signed external content stream
   * when it is a detached signature.
   */
  public void init(InputStream signature,
      InputStream signedContent, CMSSignatureVerificationProfile profile,
      TransactionId transactionId) throws CMSSignatureParsingException,
      InitException
  {
    // The flag is reset first so that a stream fetched during an earlier init cannot satisfy the
    // check in internVerifySignature for this signature.
    inputStreamRead_ = false;

    // A null signature is rejected before a crypto module is obtained.
    if (signature == null) {
      String message = "No signature input stream";
      log_.warn(transactionId, message, null);
      throw new InitException(message, null, this.getClass().getName() + ":1");
    }

    try {
      CryptoModule cryptoModule = CryptoModuleFactory
          .getInstance(transactionId);
      CMSSecurityProvider provider = new CMSSecurityProvider(cryptoModule);
      // The signature is parsed from the stream here, using a provider built on the crypto module
      // of this transaction.
      signedData_ = new SignedDataStream(signature, provider);

      // mode 2: explicit (detached) signature
      if (signedData_.getMode() == 2) {
        // A detached signature cannot be checked without its content. The content is attached here
        // and hashed as the caller reads it through getInputStream().
        if (signedContent == null) {
          String message = "No content given for explicit signed object";
          log_.warn(transactionId, message, null);
          throw new InitException(message, null, this.getClass().getName()
              + ":2");
        }
        signedData_.setInputStream(signedContent);
      } else { // check compatible setup
        // With an implicit signature the content is inside the signature, so a separately given
        // stream is rejected rather than ignored.
        if (signedContent != null) {
          String message =
              "invalid combination of implicit signature and signed data in data object ";
          log_.warn(transactionId, message, null);
          throw new InitException(message, null, this.getClass().getName()
              + ":3");
        }
      }
    } catch (IOException e) {
      String message =
          "IO Error while generating SignedDataStream: " + e.getMessage();
      log_.warn(transactionId, message, e);
      throw new CMSSignatureParsingException(message, e, this.getClass()
          .getName()
          + ":4");
    } catch (CMSParsingException e) {
      String message = "Error parsing signature: " + e.getMessage();
      log_.warn(transactionId, message, e);
      throw new CMSSignatureParsingException(message, e, this.getClass()
          .getName()
          + ":5");
    }
    // Profile and transaction id are stored only after parsing succeeded; on any exception they
    // keep their earlier values.
    profile_ = profile;
    transactionId_ = transactionId;

  }

  /**
   * At this place it is RECOMMENDED to make sure that there has been an init
   * before.
   * 
   */
  public InputStream getInputStream() throws InitException
  {
    if (signedData_ == null) {
      String message = "Module is not intialized. Call init() before verfiy!";
      log_.warn(transactionId_, message, null);
      throw new InitException(message, null, this.getClass().getName() + ":6");
    }
    // This records only that the stream was fetched. The caller must still read it to the end
    // before verifying, so that the content hash covers all of the data.
    inputStreamRead_ = true;

    return signedData_.getInputStream();
  }

  /**
   * Verify the signature.
   * 
   * @return The verified assertions of the signature. If it is not valid any
   *         exception may be thrown. The result no nil object.
   */
  public List verifyCAdESSignature(Date validationTime)
      throws InitException, CMSSignatureVerificationException
  {
    return internVerifySignature(validationTime, true);
  }

  /**
   * Verify the signature.
   * 
   * @return The verified assertions of the signature. If there is no signature
   *         inside any exception may be thrown. The result no nil object.
   */
  private List /*
                * of {@link CMSSignatureVerificationResult} or of {@link
                * ExtendedCMSSignatureVerificationResult} depending
                * extendedSignatureValidation flag
                */internVerifySignature(
      Date providedValidationTime, boolean extendedSignatureValidation)
      throws CMSSignatureVerificationException, InitException
  {

    if (signedData_ == null) {
      // module is not initialized
      String message = "Module is not intialized. Call init() before verfiy!";
      log_.warn(transactionId_, message, null);
      throw new InitException(message, null, this.getClass().getName() + ":7");
    }

    // The content digest is computed only while the content stream is read, so verification
    // without getInputStream() is refused.
    if (!inputStreamRead_) {
      String message =
          "Please call getInputStream() and read it before verfiy!";
      log_.warn(transactionId_, message, null);
      throw new InitException(message, null, this.getClass().getName() + ":8");
    }

    List retVal = new ArrayList();
    DefaultCMSSignatureVerificationResult result = null;

    // show and handle every signer
    String signer = null;
    log_.info(transactionId_, "SignedData contains the "
        + "following signer information:", null);
    SignerInfo signer_infos[] = signedData_.getSignerInfos();
    // Every signer adds exactly one entry to retVal, either a full result or an error result. A
    // failure with one signer does not stop the others.
    for (int i = 0; i < signer_infos.length; i++) {
      try {
        SignerInfo signerInfo = signer_infos[i];

        // Starting as invalid makes error results built before the signature check report an
        // invalid signature value.
        result = new DefaultCMSSignatureVerificationResult();
        result
            .setSignatureValueVerificationCode(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID);
        // check that we have supported algorithms:
        AlgorithmID digestAlgoritm = signerInfo.getDigestAlgorithm();
        AlgorithmID signatureAlgoritm = signerInfo.getSignatureAlgorithm();
        // The lookup key is the ordered list [digest, signature]. List equality compares element
        // by element, so any pair missing from the map is unsupported.
        List digstSignatureAlgorithmPair = new ArrayList(2);
        digstSignatureAlgorithmPair.add(digestAlgoritm);
        digstSignatureAlgorithmPair.add(signatureAlgoritm);

        String normAlgName =
            (String) algorithmNamesMap_.get(digstSignatureAlgorithmPair);
        if (normAlgName == null) {
          String message =
              "Algorithm is unsupported: " + digestAlgoritm + " with "
                  + signatureAlgoritm;
          log_.warn(transactionId_, message, null);
          buildErrorResult(extendedSignatureValidation, retVal, message, result);
          continue;
        } else {
          result.setSignatureAlgorithmName(normAlgName);
        }

        // check that we have all required information... cert and hash
        X509Certificate cert =
            signedData_.getCertificate(signerInfo.getSignerIdentifier());

        if (cert == null) {
          String message = "No certificate!";
          log_.warn(transactionId_, message, null);
          buildErrorResult(extendedSignatureValidation, retVal, message, result);
          continue;
        }
        Principal subjectDN = cert.getSubjectDN();
        if (subjectDN != null) {
          signer = subjectDN.toString();
        }

        // check for ambiguity
        OtherSigningCertificateImpl otherSigningCertificate = (OtherSigningCertificateImpl) signerInfo
            .getSignedAttributeValue(OtherSigningCertificateImpl.oid);

        // The attribute is optional. When present, it must match cert, or the signer gets an error
        // result.
        if (otherSigningCertificate != null) {
          try {
            if (!otherSigningCertificate.isSignerCertificate(cert)) {
              String message =
                  "OtherSigningCeritificate check failed " + "for signer: "
                      + signer;
              log_.error(transactionId_, message, null);
              buildErrorResult(extendedSignatureValidation, retVal, message,
                  result);
              continue;
            }

          } catch (NoSuchAlgorithmException e) {
            String message =
                "OtherSigningCertificate algorithm error: " + e.getMessage();
            log_.warn(transactionId_, message, e);
            buildErrorResult(extendedSignatureValidation, retVal, message,
                result);
            continue;
          }
        }

        // check certificate (It has been issued for the signing data object):
        if (!signerInfo.isSignerCertificate(cert)) {
          String message =
              "SigningCeritificate check failed " + "for signer: " + signer;
          log_.error(transactionId_, message, null);
          buildErrorResult(extendedSignatureValidation, retVal, message, result);
          continue;
        }

        // check signature:
        boolean signatureValid = true;
        // The indicator is passed only to ExtendedSignatureValidator: 0 valid, 1 content hash
        // mismatch, 2 bad signature value, 3 other signature error.
        Integer failureIndicator = SIGNAUTRE_VALID;
        Exception e = null;
        try {
          signatureValid = signerInfo.verifySignature(cert.getPublicKey());
          if (!signatureValid) {
            failureIndicator = SIGNATURE_VALUE_FAILURE;
          }
        } catch (InvalidContentHashException ex) {
          // The digest of the read content does not match the signed message digest.
          failureIndicator = SIGNAUTRE_HASH_FAILURE;
          e = ex;
          signatureValid = false;

        } catch (SignatureException ex) {
          failureIndicator = SIGNAUTRE_UNKNOWN_FAILURE;
          e = ex;
          signatureValid = false;
        }

        if (!signatureValid) {
          String message = "Signature ERROR from signer: " + signer;
          log_.warn(transactionId_, message, e);
        }

        if (signatureValid) {
          log_.info(
              transactionId_,
              "Signature OK from signer: " + cert.getSubjectDN(), null);
          result
              .setSignatureValueVerificationCode(BasicSignatureVerificationResult.CODE_SIGNATURE_VALID);
        } else {
          result
              .setSignatureValueVerificationCode(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID);
        }

        // attributes
        Attribute[] attribs = signerInfo.getSignedAttributes();
        // Both property lists are never null, even without attributes.
        List signedProperties = getPropsFromAttribs(attribs);
        result.setSignedProperties(signedProperties);

        attribs = signerInfo.getUnsignedAttributes();
        List unsignedProperties = getPropsFromAttribs(attribs);
        result.setUnsignedProperties(unsignedProperties);

        // extract and show the information

        /*
         * of either the sign time from signature if provided or the provided by
         * verify() call
         */
        Date validationTime;

        // Precedence: the time given by the caller, then the first value of the signed
        // signing-time attribute, then the current time.
        if (providedValidationTime == null) {
          Attribute timeAttribute =
              signerInfo.getSignedAttribute(ObjectID.signingTime);
          if (timeAttribute != null) {
            // log the sign time
            ChoiceOfTime cot =
                new ChoiceOfTime(timeAttribute.getValue()[0]);
            log_.info(transactionId_, "This message has been" + " signed at "
                + cot.getDate(), null);
            validationTime = cot.getDate();
          } else {
            // This signature omits the optional signing time
            // assume signature creation time = now
            validationTime = new Date();
          }
        } else {
          validationTime = providedValidationTime;
        }
        // Whichever time was chosen is recorded as the signing time, even when it came from the
        // caller.
        result.setSigningTime(validationTime);
        // look up the content type
        Attribute contentType = signerInfo.getSignedAttribute(ObjectID.contentType);
        if (contentType != null) {
          log_.info(transactionId_,
              "The content has CMS content type " + contentType.getValue()[0],
              null);
        }

        // The extended result wraps result, so codes already set on result stay visible through
        // it.
        if (extendedSignatureValidation) {
          ExtendedCMSSignatureVerificationResult newResult = new ExtendedCMSSignatureVerificationResultImplementation(
              result);
          ExtendedSignatureValidator.validateSignature(signedData_, signerInfo,
              cert, validationTime, profile_.getTargetLevel(),
              profile_.getCertificateValidationProfile(),
              newResult, failureIndicator, log_, transactionId_);
          retVal.add(newResult);

          if (newResult.getCMSSignatureVerificationResult()
              .getCertificateValidationResult() == null) {
            // for backward compatibility set basic certificate validation
            // result if none has been set
            newResult.getCMSSignatureVerificationResult()
                .setCertificateValidationResult(
                    verifyCertificate(cert, validationTime));
          }
          // Form validation runs after newResult is already in retVal and only attaches its
          // outcome to it.
          CAdESFormValidationResult formResult = (CAdESFormValidationResult) (Object) FormValidation
              .validate(signedData_, signerInfo);
          if (result != null) {
            ((SignatureVerificationResultImplementation) newResult)
                .setAdESFormVerificationResult(new CAdESFormVerificationResultImplementation(
                    formResult));
          }
        } else {
          // old API
          result.setCertificateValidationResult(verifyCertificate(cert,
              validationTime));
          retVal.add(result);
        }

      } catch (CMSException ex) {
        String message = "CMS error: " + ex.getMessage();
        log_.warn(transactionId_, message, ex);
        buildErrorResult(extendedSignatureValidation, retVal, message, result);
        continue;
      } catch (CodingException ex) {
        String message = "Attribute decoding error: " + ex.getMessage();
        log_.warn(transactionId_, message, ex);
        buildErrorResult(extendedSignatureValidation, retVal, message, result);
        continue;
      }
    }

    // Since every signer adds one entry, an empty list means the SignedData holds no signer infos.
    if (retVal.size() <= 0) {
      String message = "No signer information in that cms object";
      log_.warn(transactionId_, message, null);
      throw new CMSSignatureVerificationException(message, null, this
          .getClass().getName()
          + ":17");
    }

    return retVal;
  }

  /*
   * Sets the error message on the given result and adds it to the result list,
   * wrapped in an extended result with an error report if extended validation
   * is requested.
   */
  private void buildErrorResult(boolean extendedValidation, List retVal,
      String message, CMSSignatureVerificationResult result)
  {
    // In extended mode an error is wrapped with an ERROR report, so verifyCAdESSignature returns
    // the same result type on failure and on success.
    result.setError(message);
    if (extendedValidation) {
      ExtendedCMSSignatureVerificationResultImplementation newResult = new ExtendedCMSSignatureVerificationResultImplementation(
          result);
      ValidationReport extendedError = new ValidationReport(
          "error while handling the signature");
      extendedError.setStatus(SVAConstants.Status.ERROR);
      extendedError.setSubStatus(SVAConstants.SubStatus.ERROR);
      newResult.setSigValReport(extendedError);
      retVal.add(newResult);
    } else {
      retVal.add(result);
    }
  }

  /**
   * Verify the signature.
   * 
   * @return The verified assertions of the signature. If there is no signature
   *         inside any exception may be thrown. The result no nil object.
   */
  public List verifySignature(Date validationTime)
      throws CMSSignatureVerificationException, InitException
  {
    return internVerifySignature(validationTime, false);
  }

  /**
   * Protected method to verify the certificate. Overwrite this one if you like
   * to add new implementations.
   */
  protected CertificateValidationResult verifyCertificate(
      X509Certificate signerCertificate, Date time)
  {
    // See the CMS content... trial to get a suitable cert chain.
    Certificate[] signdataCerts = signedData_.getCertificates();
    // getCertificates may return null; the loop then runs zero times and the chain is checked
    // against an empty array.
    int length = 0;
    List pkiCerts = new ArrayList();
    if (signdataCerts != null) {
      length = signdataCerts.length;
    }
    for (int j = 0; j < length; j++) {
      // Only X509Certificate instances, including subclasses, are passed on; other certificate
      // types in the SignedData are skipped.
      if (X509Certificate.class.isAssignableFrom(signdataCerts[j].getClass())) {
        pkiCerts.add(signdataCerts[j]);
      }
    }
    X509Certificate pkiCertsArray[] = new X509Certificate[pkiCerts.size()];
    return CMSVerifyUtils.verifyCertificate(signerCertificate,
        (X509Certificate[]) pkiCerts.toArray(pkiCertsArray), time,
        profile_.getCertificateValidationProfile(), log_, transactionId_);
  }

  /**
   * Shared by all instances. Keys are [digest AlgorithmID, signature AlgorithmID] lists and values
   * are the names set on results.
   */
  protected static Hashtable algorithmNamesMap_ = CMSVerifyUtils
      .getAlgorithmNamesMap();

  protected SignedDataStream signedData_;

  protected CMSSignatureVerificationProfile profile_;

  protected TransactionId transactionId_;

  // set once getInputStream() has been called after init()

  protected boolean inputStreamRead_ = false;

  // intern instance of the log

  protected Log log_;

  // internally used for signature result decode

  final static int SIGNAUTRE_VALID = 0;

  /**
   * These values are passed on as the failure indicator of the signature check.
   */
  final static int SIGNAUTRE_HASH_FAILURE = 1;

  final static int SIGNATURE_VALUE_FAILURE = 2;

  final static int SIGNAUTRE_UNKNOWN_FAILURE = 3;

}
