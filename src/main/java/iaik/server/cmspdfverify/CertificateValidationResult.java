package iaik.server.cmspdfverify;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Result of validating the certificate of the signers of a cms.
 */
public interface CertificateValidationResult {

  /**
   * The certificate for the signature value was trusted for all usages at the
   * supplied date.
   */
  public final static Integer TRUSTED = new Integer(0);

  /**
   * It was not possible to link a trusted root certificate to the certificate
   * for the signature value.
   */
  public final static Integer UNTRUSTED_NO_TRUSTED_ROOT = new Integer(1);

  /**
   * At least one of the certificates in the chain has a validity period that is
   * invalid according to the specified validation model.
   */
  public final static Integer UNTRUSTED_OUTSIDE_VALIDITY_PERIOD = new Integer(
      2);

  /**
   * The revocation status of at least one certificate could not be determined.
   */
  public final static Integer UNTRUSTED_REVOCATION_STATUS_UNKOWN = new Integer(
      3);

  /**
   * At least one certificate has been revoked at the time it should have been
   * valid according to the specified validation model.
   */
  public final static Integer UNTRUSTED_REVOKED = new Integer(4);

  /**
   * The revocation status of at least one certificate on the certificate
   * chain was "on-hold".
   */
  public final static Integer UNTRUSTED_REVOCATION_STATUS_ON_HOLD = new Integer(
      5);
  
  /**
   * This is the set of every valid code. A new code must be added here and to the switch in
   * DefaultCertificateValidationResult.toString. Each constant is its own new Integer, so compare
   * codes with equals; == only matches these same objects.
   */
  public final static Set ALL = new HashSet(Arrays.asList(new Integer[] {
      TRUSTED, 
      UNTRUSTED_NO_TRUSTED_ROOT, 
      UNTRUSTED_OUTSIDE_VALIDITY_PERIOD,
      UNTRUSTED_REVOCATION_STATUS_UNKOWN,
      UNTRUSTED_REVOCATION_STATUS_ON_HOLD,
      UNTRUSTED_REVOKED  
  } ));

  /**
   * Getter of the list containing the certificates building the cert chain.
   * 
   * @return the certificate chain
   */
  public List getCertificateChain();
  
  /**
   *  @return a code describing the outcome of the certificate validation.
   */
  public Integer getValidationResultCode();  
  
  /**
   * @return true, if the certificate used to verify the signature 
   * is a qualified certificate.
   */
  public boolean isQualifiedCertificate();

  /**
   * @return true, if the certificate used to verify the signature
   * is an public authority certificate.
   */
  public boolean isPublicAuthorityCertificate();

  /**
   * @return null or the ID of an public authority.
   */
  public String getPublicAuthorityID();
}
