package iaik.server.cmspdfverify;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Basic signature verification result providing encapsulation of a verification of one singature
 * over some message.
 */
public interface BasicSignatureVerificationResult
{
  /** Code indicating signature valid: <code>0</code>. */
  public final static Integer CODE_SIGNATURE_VALID = new Integer (0);
  
  /** Code indicating signature invalid: <code>1</code>. */
  public final static Integer CODE_SIGNATURE_INVALID = new Integer (1);
  
  /** Set of all signature valudation codes. */
  public final static Set ALL =  
    new HashSet (
      Arrays.asList (
        new Object[] {
          CODE_SIGNATURE_VALID, 
          CODE_SIGNATURE_INVALID
        }));


  
  
  /** Returns the result of the certificate validation.
   * @return the result of the certificate validation, or <code>null</code> if the
   * certificate chain was not tried to validate (yet).
   * @see BasicSignatureVerificationResultImplementation#setCertificateValidationResult(CertificateValidationResult)
   * @see #getSignatureValueVerificationCode()
   */
  public CertificateValidationResult getCertificateValidationResult (); 

  
  
  
  /** Returns the Date reported by the signer to have been the "signing time" (from the signing
   * attributes).
   * @return the signing time reported by the signer. This information may be insecure and it is up
   * to the caller of the MOA server to determine, how (if at all) to use this information.<br>
   * May be <code>null</code> if not present in the signating attributes.
   */
  public Date getSigningTime ();

  
  
  

  /** Returns the JCE Cryptographic Signature Algorithm  name associated with
   * the signing algorithm (e.g. "SHA1withRSA").
   * @return the the JCE Cryptographic Signature Algorithm  name (e.g. "SHA1withRSA"), or
   * <code>null</code> if the signature value was not tried to verify (yet).
   * @see #getSignatureValueVerificationCode()
   * @see java.security.cert.X509Certificate#getSigAlgName()
   */
  public String getSignatureAlgorithmName ();
  
  
  
  
  
  /** Returns the code indicating the result of the signature value verification.
   * @return the code indicating the result of the signature value verification, 
   * or <code>null</code> if it was not tried to verify the signature value (yet).
   * @see #CODE_SIGNATURE_VALID
   * @see #CODE_SIGNATURE_INVALID
   * @see #getCertificateValidationResult()
   * @see #getSignatureAlgorithmName()
   */
  public Integer getSignatureValueVerificationCode ();

  
  
  
  
  
  /** Sets the result of the certificate validation.
   * @param certificateValidationResult the result of the certificate validation. 
   * @see BasicSignatureVerificationResultImplementation#getCertificateValidationResult()
   */
  public void setCertificateValidationResult 
    (CertificateValidationResult certificateValidationResult); 

  
    
  
  /** Sets the Date time upon which the signing has supposidely taken place (from the signing
   * attributes).
   * @param time the time of signing, may be <code>null</code> (e.g. if no signing time 
   * attribute was present in the attributes of the signature).
   */
  public void setSigningTime (Date time);
  
  
  

  
  /** Sets the algorithm name used for signature.
   * @param signatureAlgorithmName the algorithm name used for signature, may be <code>null</code>
   * if it was not checked (yet) whether the certificate is a signing certificate (e.g. because
   * the certificate validation failed at an earlier stage).
   * @see #getSignatureAlgorithmName() 
   */
  public void setSignatureAlgorithmName (String signatureAlgorithmName);
  
  
    
  
  
  
  /** Sets the results of the signature value verification.
   * @param signatureValueVerificationCode the code indicating the result. 
   * @see #getSignatureValueVerificationCode()
   */
  public void setSignatureValueVerificationCode
    (Integer signatureValueVerificationCode);
  
} // BasicSignatureVerificationResult
