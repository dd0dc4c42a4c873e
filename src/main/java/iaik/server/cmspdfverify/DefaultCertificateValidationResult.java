package iaik.server.cmspdfverify;

import iaik.servertools.Constants;

import java.util.List;

/**
 * Simple implementation of {@link CertificateValidationResult}.
 */
public class DefaultCertificateValidationResult implements CertificateValidationResult {

  /**
   * Constructor.
   */
  protected DefaultCertificateValidationResult(List certChain,
      Integer validationCode,
      boolean qualifiedCert,
      boolean publicAuthorityCert,
      String publicAuthorityID) {
    // The list is kept by reference, not copied, so later changes to the caller's list show
    // through. Only code in this package and subclasses can construct the result.
    certificateChain_ = certChain;
    validationResultCode_ = validationCode;
    qualifiedCertificate_ = qualifiedCert;
    publicAuthorityCertificate_ = publicAuthorityCert;
    publicAuthorityID_ = publicAuthorityID;
  }

  /*
   * @see CertificateValidationResult#getCertificateChain()
   */

  public List getCertificateChain() {
    // This returns the stored list itself, so changes a caller makes alter this result.
    return certificateChain_;
  }

  /*
   * @see CertificateValidationResult#getValidationResultCode()
   */

  public Integer getValidationResultCode() {
    return validationResultCode_;
  }


  /*
   * @see CertificateValidationResult#isQualifiedCertificate()
   */

  public boolean isQualifiedCertificate() {
    return qualifiedCertificate_;
  }

  /*
   * @see CertificateValidationResult#isPublicAuthorityCertificate()
   */

  public boolean isPublicAuthorityCertificate() {
    return publicAuthorityCertificate_;
  }

  /*
   * @see CertificateValidationResult#getPublicAuthorityID()
   */

  public String getPublicAuthorityID() {
    return publicAuthorityID_;
  }

  /**
   * Return a verbal description of the result as String.
   *
   * @return String describing the result.
   */

  public String toString() {
    StringBuffer buf = new StringBuffer("Result: ");
    // The case values must match the int values of the constants in CertificateValidationResult, 0
    // to 5. A null code cannot be unboxed here.
    switch (validationResultCode_.intValue()) {
      case 0:
        buf.append("Trusted certificate chain");
        break;
      case 1:
        buf.append("No trusted root found");
        break;
      case 2:
        buf.append("At least one of the certificates in the chain has a validity period that is "
            + "invalid according to the specified validation model");
        break;
      case 3:
        buf.append("The revocation status of at least one certificate could not be determined");
        break;
      case 4:
        buf.append("At least one certificate has been revoked at the time it should have been "
            + "valid according to the specified validation model");
        break;
      case 5:
        buf.append("The revocation status of at least one certificate was \"on-hold\"");
        break;
      default:
        // Any code outside 0 to 5 prints as unknown instead of throwing.
        buf.append("unknown");
        break;

    }
    buf.append(Constants.LINE_SEPARATOR);
    buf.append("size of certificate chain: ");
    // The chain must not be null. Results built by CMSVerifyUtils.buildResult always hold at least
    // the signer certificate.
    buf.append(certificateChain_.size());

    return buf.toString();
  }

  /**
   * The certificate chain.
   */
  protected List certificateChain_;

  /**
   * The validation result code.
   */
  protected Integer validationResultCode_;

  /**
   * This string contains an ID of an electronic public authority,
   * if this string is not null. Otherwise, it is not a public authority
   * certificate.
   */
  protected String publicAuthorityID_;

  /**
   * This flag tells, if this certificate is an electronic public authority
   * certificate.
   */
  protected boolean publicAuthorityCertificate_;

  /**
   * This flag tells, if this certificate is a qualified certificate.
   */
  protected boolean qualifiedCertificate_;
}
