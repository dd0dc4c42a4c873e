/*
 * Read-only view of an XML signature verification outcome, covering reference data, certificate
 * validation, signing time, signed and unsigned properties, the algorithm name, a signature value
 * code, and SecurityLayer and XMLDsig manifest details.
 */
package iaik.server.modules.xmlverify;

import iaik.server.cmspdfverify.CertificateValidationResult;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface XMLSignatureVerificationResult {

  /**
   * The three codes 0, 1 and 2 are the values gathered in ALL, and the implementation's toString
   * prints a text for each of them.
   */
  public static final Integer CODE_SIGNATURE_VALID = new Integer(0);

  public static final Integer CODE_REFERENCE_HASH_INVALID = new Integer(1);

  public static final Integer CODE_SIGNATURE_VALUE_INVALID = new Integer(2);

  /**
   * Membership is by Integer value, so ALL.contains(new Integer(1)) is true even for a different
   * Integer object.
   */
  public static final Set ALL = new HashSet(Arrays
      .asList(new Integer[] { CODE_SIGNATURE_VALID,
          CODE_REFERENCE_HASH_INVALID, CODE_SIGNATURE_VALUE_INVALID }));

  public List getReferenceDataList();

  public CertificateValidationResult getCertificateValidationResult();

  public Date getSigningTime();

  public List getSignedProperties();

  public List getUnsignedProperties();

  public String getSignatureAlgorithmName();

  public Integer getSignatureValueVerificationCode();

  public SecurityLayerManifest getSecurityLayerManifest();

  public List getDsigManifestList();

  public boolean isSecurityLayerManifestRequired();

  public boolean containsSecurityLayerManifest();

  public boolean containsRequiredSecurityLayerProperties();
}
