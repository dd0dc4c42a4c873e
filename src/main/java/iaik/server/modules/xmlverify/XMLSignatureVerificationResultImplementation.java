/*
 * Holds an XML signature verification outcome exactly as given to the constructor and renders it
 * as a text report made of sections. The getters return the stored references, so any list passed
 * in stays shared with the caller. containsSecurityLayerManifest is worked out from whether the
 * manifest is null instead of being stored. toString frames each list section with
 * Utility.appendList and the delimiter lines.
 */
package iaik.server.modules.xmlverify;

import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.servertools.Constants;

import java.util.Date;
import java.util.List;

class XMLSignatureVerificationResultImplementation implements
    XMLSignatureVerificationResult {

  protected List referenceDataList_;

  protected CertificateValidationResult certificateValidationResult_;

  protected Date signingTime_;

  protected List signedProperties_;

  protected List unsignedProperties_;

  protected String signatureAlgorithmName_;

  /**
   * Expected to hold one of the CODE_ constants; toString unboxes it, so it must be non-null
   * before a report is built.
   */
  protected Integer signatureValueVerificationCode_;

  /**
   * Null means there is no SecurityLayer manifest, which is how containsSecurityLayerManifest
   * decides.
   */
  protected SecurityLayerManifest securityLayerManifest_;

  protected List dsigManifestList_;

  protected boolean isSecurityLayerManifestRequired_;

  protected boolean containsRequiredSecurityLayerProperties_;

  /**
   * Stores every argument as given without checking or copying it.
   */
  protected XMLSignatureVerificationResultImplementation(
    List referenceDataList,
    CertificateValidationResult certificateValidationResult,
    Date signingTime, List signedProperties, List unsignedProperties,
    String signatureAlgorithmName, Integer signatureValueVerificationCode,
    SecurityLayerManifest securityLayerManifest, List dsigManifestList,
    boolean isSecurityLayerManifestRequired,
    boolean containsRequiredSecurityLayerProperties) {
    this.referenceDataList_ = referenceDataList;
    this.certificateValidationResult_ = certificateValidationResult;
    this.signingTime_ = signingTime;
    this.signedProperties_ = signedProperties;
    this.unsignedProperties_ = unsignedProperties;
    this.signatureAlgorithmName_ = signatureAlgorithmName;
    this.signatureValueVerificationCode_ = signatureValueVerificationCode;
    this.securityLayerManifest_ = securityLayerManifest;
    this.dsigManifestList_ = dsigManifestList;
    this.isSecurityLayerManifestRequired_ = isSecurityLayerManifestRequired;
    this.containsRequiredSecurityLayerProperties_ = containsRequiredSecurityLayerProperties;
  }

  public List getReferenceDataList() {
    return this.referenceDataList_;
  }

  public CertificateValidationResult getCertificateValidationResult() {
    return this.certificateValidationResult_;
  }

  public Date getSigningTime() {
    return this.signingTime_;
  }

  public List getSignedProperties() {
    return this.signedProperties_;
  }

  public List getUnsignedProperties() {
    return this.unsignedProperties_;
  }

  public String getSignatureAlgorithmName() {
    return this.signatureAlgorithmName_;
  }

  public Integer getSignatureValueVerificationCode() {
    return this.signatureValueVerificationCode_;
  }

  public SecurityLayerManifest getSecurityLayerManifest() {
    return this.securityLayerManifest_;
  }

  public List getDsigManifestList() {
    return this.dsigManifestList_;
  }

  public boolean isSecurityLayerManifestRequired() {
    return this.isSecurityLayerManifestRequired_;
  }

  /**
   * Worked out from the manifest reference instead of being kept in a separate flag.
   */
  public boolean containsSecurityLayerManifest() {
    return this.securityLayerManifest_ != null;
  }

  public boolean containsRequiredSecurityLayerProperties() {
    return this.containsRequiredSecurityLayerProperties_;
  }

  /**
   * Writes the sections in a fixed order: data objects, certificate result, signing time, signed
   * and unsigned properties, algorithm, flags, code, manifest and DSIG manifests. The four lists,
   * the certificate result and the code must be non-null, or a NullPointerException is thrown.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append("data objects:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    Utility.appendList(buffer, this.referenceDataList_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("certificate validation result:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(this.certificateValidationResult_.toString());
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("signing time: ");
    // A null signing time prints as the text "null".
    buffer.append(this.signingTime_);
    buffer.append(Constants.LINE_SEPARATOR);
    // Each property section starts with its count, so two signed properties print as "2 signed
    // properties:".
    buffer.append(this.signedProperties_.size());
    buffer.append(" signed properties:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    Utility.appendList(buffer, this.signedProperties_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(this.unsignedProperties_.size());
    buffer.append(" unsigned properties:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    Utility.appendList(buffer, this.unsignedProperties_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("signature algorithm name: ");
    buffer.append(this.signatureAlgorithmName_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("SecurityLayer Manifest is required: ");
    buffer.append(this.isSecurityLayerManifestRequired_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("contains all required signed properties: ");
    buffer.append(this.containsRequiredSecurityLayerProperties_);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("signature value verification code: ");
    buffer.append(this.signatureValueVerificationCode_);
    buffer.append(" - ");
    String signatureValueVerificationCode;
    // Turns the code into text, so 1 gives "reference hash invalid"; any value outside 0 to 2
    // takes the default branch.
    switch (this.signatureValueVerificationCode_.intValue()) {
    case 0:
      signatureValueVerificationCode = "signature valid";

      break;
    case 1:
      signatureValueVerificationCode = "reference hash invalid";

      break;
    case 2:
      signatureValueVerificationCode = "signature value INVALID";

      break;
    default:
      signatureValueVerificationCode = "unknwon";
    }
    buffer.append(signatureValueVerificationCode);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append("security layer manifest:");
    buffer.append(Constants.LINE_SEPARATOR);
    // When there is no manifest, the null String is appended as the text "null".
    buffer
        .append(this.securityLayerManifest_ != null ? this.securityLayerManifest_
            .toString()
            : null);
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(this.dsigManifestList_.size());
    buffer.append(" XML DSIG manifests:");
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    buffer.append(Constants.LINE_SEPARATOR);
    // No line separator follows this list, unlike the earlier sections, so the closing delimiter
    // runs on from the last manifest's text; with no manifests, the two delimiter lines are
    // separated by one line separator.
    Utility.appendList(buffer, this.dsigManifestList_);
    buffer.append(Utility.ELEMENT_DELIMITER_LINE);
    return buffer.toString();
  }
}
