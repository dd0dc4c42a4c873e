package iaik.server.modules.xmlverify;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIProfile;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.SignatureVerificationProfile;
import iaik.server.modules.SignatureVerificationResultImplementation;
import iaik.server.modules.xml.SigningCertificate;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.xades.form.XAdESFormValidationResult;
import iaik.xml.crypto.xades.form.XAdESPropertyValidationResult;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Makes the ETSI validation report of a XAdES 1.3.2 signature: the signature value and reference
 * hashes and the signer certificate (as checked by the module, the certificate through the PKI
 * module), and the elements the target level asks for (B: signing certificate and signing time;
 * T: a signature time-stamp over the SignatureValue that verifies; LT: certificate and revocation
 * values; LTA: an archive time-stamp).
 * <p>
 * Statuses as for CAdES: a bad reference hash or signature value is TOTAL_FAILED (HASH_FAILURE,
 * SIG_CRYPTO_FAILURE); a signer certificate that is not trusted is INDETERMINATE with the sub
 * status of its reason; a signing certificate property not matching the signer is INDETERMINATE
 * (NO_SIGNING_CERTIFICATE_FOUND); a level not reached is INDETERMINATE (FORMAT_FAILURE for B, LT
 * and LTA, NO_VALID_TIMESTAMPS_FOUND for T); otherwise TOTAL_PASSED / SUCCESS.
 * </p>
 */
class ExtendedSignatureValidator {

  protected static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  protected static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

  protected static final String XADES141_NS = "http://uri.etsi.org/01903/v1.4.1#";

  private ExtendedSignatureValidator() {
  }

  /**
   * Validates the signature for the target level and sets the report and the form result on the
   * given result.
   */
  public static void validateSignature(javax.xml.crypto.dsig.XMLSignature xsectSignature,
      Date validationTime, String targetLevel, PKIProfile pkiProfile,
      DOMValidateContext validateContext, ExtendedXMLSignatureVerificationResult result,
      Document document, Log log, TransactionId transactionId) {
    XMLSignatureVerificationResult basicResult = result.getXMLSignatureVerificationResult();
    Integer signatureCode = basicResult.getSignatureValueVerificationCode();
    int failureIndicator = XMLSignatureVerificationResult.CODE_SIGNATURE_VALID.equals(signatureCode) ? 0
        : XMLSignatureVerificationResult.CODE_REFERENCE_HASH_INVALID.equals(signatureCode) ? 1 : 2;
    CertificateValidationResult certificateResult = basicResult.getCertificateValidationResult();
    ValidationReport report = iaik.server.modules.cmsverify.ExtendedSignatureValidator.basicReport(
        failureIndicator, certificateResult, targetLevel);

    Element signatureElem = (Element) validateContext.getNode();
    Element signedSignatureProperties = descendant(signatureElem, XADES_NS, "SignedSignatureProperties");
    Element unsignedSignatureProperties = descendant(signatureElem, XADES_NS, "UnsignedSignatureProperties");

    // B: signing certificate and signing time.
    List propertiesB = new ArrayList();
    X509CertificateCheck signingCertificate = checkSigningCertificate(basicResult.getSignedProperties(),
        (java.security.cert.X509Certificate) certificateResult.getCertificateChain().get(0), log,
        transactionId);
    propertiesB.add(new XAdESPropertyValidationResult("SigningCertificate", signingCertificate.code_,
        signingCertificate.info_));
    boolean signingTime = descendant(signedSignatureProperties, XADES_NS, "SigningTime") != null;
    propertiesB.add(property("SigningTime", signingTime));

    // T: a signature time-stamp over the canonicalized SignatureValue.
    List propertiesT = new ArrayList();
    boolean timeStampValid = false;
    Element timeStamp = descendant(unsignedSignatureProperties, XADES_NS, "SignatureTimeStamp");
    if (timeStamp != null) {
      Element token = descendant(timeStamp, XADES_NS, "EncapsulatedTimeStamp");
      Element signatureValue = descendant(signatureElem, DSIG_NS, "SignatureValue");
      byte[] data = canonicalize(signatureValue, canonicalizationMethod(timeStamp), log, transactionId);
      try {
        timeStampValid = token != null && data != null
            && iaik.server.modules.cmsverify.ExtendedSignatureValidator.verifyTimeStamp(
                Base64.getMimeDecoder().decode(token.getTextContent().trim()), data, pkiProfile, log,
                transactionId) != null;
      } catch (IllegalArgumentException ex) {
        if (log != null) {
          log.warn(transactionId, "Could not decode the signature time-stamp.", ex);
        }
      }
    }
    propertiesT.add(timeStamp == null ? new XAdESPropertyValidationResult("SignatureTimeStamp",
        "INCOMPLETE", "missing") : property("SignatureTimeStamp", timeStampValid));

    // LT: certificate and revocation values; LTA: an archive time-stamp.
    List propertiesLT = new ArrayList();
    boolean certificateValues = descendant(unsignedSignatureProperties, XADES_NS, "CertificateValues") != null;
    boolean revocationValues = descendant(unsignedSignatureProperties, XADES_NS, "RevocationValues") != null;
    propertiesLT.add(present("CertificateValues", certificateValues));
    propertiesLT.add(present("RevocationValues", revocationValues));
    List propertiesLTA = new ArrayList();
    boolean archiveTimeStamp = descendant(unsignedSignatureProperties, XADES141_NS, "ArchiveTimeStamp") != null
        || descendant(unsignedSignatureProperties, XADES_NS, "ArchiveTimeStamp") != null;
    propertiesLTA.add(present("ArchiveTimeStamp", archiveTimeStamp));

    if (report.getStatus() == SVAConstants.Status.TOTAL_PASSED) {
      if (!"VALID".equals(signingCertificate.code_)) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(report,
            "INVALID".equals(signingCertificate.code_) ? SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND
                : SVAConstants.SubStatus.FORMAT_FAILURE);
      } else if (!signingTime) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(report,
            SVAConstants.SubStatus.FORMAT_FAILURE);
      } else if (!SignatureVerificationProfile.LEVEL_B.equals(targetLevel) && !timeStampValid) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(report,
            SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND);
      } else if ((SignatureVerificationProfile.LEVEL_LT.equals(targetLevel)
          || SignatureVerificationProfile.LEVEL_LTA.equals(targetLevel))
          && !(certificateValues && revocationValues)) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(report,
            SVAConstants.SubStatus.FORMAT_FAILURE);
      } else if (SignatureVerificationProfile.LEVEL_LTA.equals(targetLevel) && !archiveTimeStamp) {
        iaik.server.modules.cmsverify.ExtendedSignatureValidator.levelNotReached(report,
            SVAConstants.SubStatus.FORMAT_FAILURE);
      }
    }

    Map forms = new HashMap();
    forms.put(SignatureVerificationProfile.LEVEL_B, form("XAdES-B", propertiesB, forms));
    forms.put(SignatureVerificationProfile.LEVEL_T, form("XAdES-T", propertiesT, forms));
    forms.put(SignatureVerificationProfile.LEVEL_LT, form("XAdES-LT", propertiesLT, forms));
    forms.put(SignatureVerificationProfile.LEVEL_LTA, form("XAdES-LTA", propertiesLTA, forms));
    List allProperties = new ArrayList();
    String[] levels = {"B", "T", "LT", "LTA"};
    List[] levelProperties = {propertiesB, propertiesT, propertiesLT, propertiesLTA};
    String code = "VALID";
    for (int i = 0; i < levels.length; i++) {
      allProperties.addAll(levelProperties[i]);
      String levelCode = ((XAdESFormValidationResult) forms.get(levels[i])).getResultCode();
      code = "VALID".equals(code) ? levelCode : code;
      if (levels[i].equals(targetLevel)) {
        break;
      }
    }
    XAdESFormValidationResult formResult = new XAdESFormValidationResult("XAdES-" + targetLevel, code,
        allProperties, forms);

    if (log != null) {
      log.info(transactionId, report, null);
    }
    ((SignatureVerificationResultImplementation) result).setSigValReport(report);
    ((SignatureVerificationResultImplementation) result).setAdESFormVerificationResult(
        new XAdESFormVerificationResultImplementation(formResult));
  }

  /** Outcome of the signing certificate check: code (VALID, INVALID, INCOMPLETE) and info. */
  protected static class X509CertificateCheck {
    protected String code_;
    protected String info_;

    protected X509CertificateCheck(String code, String info) {
      code_ = code;
      info_ = info;
    }
  }

  /**
   * Checks that a Cert of a SigningCertificate property the module read identifies the signer
   * certificate.
   */
  protected static X509CertificateCheck checkSigningCertificate(List signedProperties,
      java.security.cert.X509Certificate signer, Log log, TransactionId transactionId) {
    boolean present = false;
    for (Iterator properties = signedProperties.iterator(); properties.hasNext();) {
      Object property = properties.next();
      if (property instanceof SigningCertificate) {
        present = true;
        for (Iterator certIDs = ((SigningCertificate) property).getCertificateIdentifiers().iterator();
            certIDs.hasNext();) {
          if (((SigningCertificate.CertIDType) certIDs.next()).identifies(signer, log, transactionId)) {
            return new X509CertificateCheck("VALID", "matches the signer certificate");
          }
        }
      }
    }
    return present ? new X509CertificateCheck("INVALID", "does not identify the signer certificate")
        : new X509CertificateCheck("INCOMPLETE", "missing");
  }

  /** The first descendant element of that namespace and local name, or null. */
  protected static Element descendant(Element parent, String namespaceURI, String localName) {
    if (parent == null) {
      return null;
    }
    NodeList list = parent.getElementsByTagNameNS(namespaceURI, localName);
    return list.getLength() == 0 ? null : (Element) list.item(0);
  }

  /** The canonicalization of a XAdES time-stamp (its ds:CanonicalizationMethod, else Canonical XML). */
  protected static String canonicalizationMethod(Element timeStamp) {
    Element method = descendant(timeStamp, DSIG_NS, "CanonicalizationMethod");
    return method == null ? CanonicalizationMethod.INCLUSIVE : method.getAttribute("Algorithm");
  }

  /** The canonical octets of the element with its descendants, or null if it cannot be made. */
  protected static byte[] canonicalize(Element element, String algorithm, Log log,
      TransactionId transactionId) {
    if (element == null) {
      return null;
    }
    try {
      TransformService c14n = TransformService.getInstance(algorithm, "DOM");
      c14n.init((C14NMethodParameterSpec) null);
      OctetStreamData data = (OctetStreamData) c14n.transform(
          new DOMNodeSetData(new Traverser(element, false, true)), null);
      try (InputStream in = data.getOctetStream()) {
        return in.readAllBytes();
      }
    } catch (Exception ex) {
      if (log != null) {
        log.warn(transactionId, "Could not canonicalize the SignatureValue.", ex);
      }
      return null;
    }
  }

  protected static XAdESPropertyValidationResult property(String name, boolean valid) {
    return new XAdESPropertyValidationResult(name, valid ? "VALID" : "INVALID",
        valid ? "verified" : "does not verify");
  }

  protected static XAdESPropertyValidationResult present(String name, boolean present) {
    return new XAdESPropertyValidationResult(name, present ? "VALID" : "INCOMPLETE",
        present ? "present" : "missing");
  }

  /** A form level: VALID if all its properties are, else INVALID if one is, else INCOMPLETE. */
  protected static XAdESFormValidationResult form(String name, List properties, Map forms) {
    String code = "VALID";
    for (int i = 0; i < properties.size(); i++) {
      String propertyCode = ((XAdESPropertyValidationResult) properties.get(i)).getResultCode();
      if ("INVALID".equals(propertyCode)) {
        code = propertyCode;
      } else if ("INCOMPLETE".equals(propertyCode) && "VALID".equals(code)) {
        code = propertyCode;
      }
    }
    return new XAdESFormValidationResult(name, code, properties, forms);
  }
}
