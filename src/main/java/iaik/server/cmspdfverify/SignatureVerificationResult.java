package iaik.server.cmspdfverify;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Result of verifying a cms signature value.
 */
public interface SignatureVerificationResult {

  /**
   * All segments have been properly digested and the resulting message digests
   * verified with the signatures for all chained signatures.
   */
  public final static Integer CODE_SIGNATURE_VALID = new Integer(0);

  /**
   * Something is wrong with the signatureValue.
   */
  public final static Integer CODE_SIGNATURE_INVALID = new Integer(1);
  
  /**
   * This is the set of every valid signature code. A new code must be added here. Each constant is
   * its own new Integer, so compare codes with equals rather than ==.
   */
  public final static Set ALL = new HashSet(Arrays.asList(new Integer[] {
      CODE_SIGNATURE_VALID,
      CODE_SIGNATURE_INVALID  
  } ));

  /**
   * Getter for property certValidationResult.
   *
   * @return Value of property certValidationResult.
   */
  public CertificateValidationResult getCertificateValidationResult();
  
  /**
   * Getter for property signingTime.
   *
   * @return Value of property signingTime.
   */
  public Date getSigningTime();
  
  /**
   * This method returns the algorithm, which has been used to verify the
   * signature value. It is formated like &quot;SHA1withRSA&quot;.
   * 
   * @return the signature algorithm name
   */
  public String getSignatureAlgorithmName();
  
  /**
   * After the verification of the signature value, this method returns the
   * result code.
   * 
   * @return the signature value verification code
   */
  public Integer getSignatureValueVerificationCode();
}
