/*
 * Holds the outcome of verifying one signature: certificate validation result, claimed signing
 * time, algorithm name, value verification code and an optional error text. Setters store values
 * as given, while setError also forces the code to CODE_SIGNATURE_INVALID. toString renders either
 * a single error line when an error is set, or a multi-line report framed by delimiter lines with
 * readable text for the code.
 */
package iaik.server.cmspdfverify;

import iaik.servertools.Constants;

import java.util.Date;

public abstract class BasicSignatureVerificationResultImplementation
  implements BasicSignatureVerificationResult
{

/** Non-<code>null</code> iff any errors occured. */
protected String error_;


/**
 * Each result field stays null until its setter runs, and null is accepted by every setter.
 */
protected CertificateValidationResult certificateValidationResult_ ;
protected Date signingTime_;
protected String signatureAlgorithmName_;
protected Integer signatureValueVerificationCode_;






public CertificateValidationResult getCertificateValidationResult ()
{
  return certificateValidationResult_;
} // getCertificateValidationResult




public Date getSigningTime ()
{
  return signingTime_;
} // getSigningTime




public String getSignatureAlgorithmName ()
{
  return signatureAlgorithmName_;
} // getSignatureAlgorithmName





public Integer getSignatureValueVerificationCode ()
{
  return signatureValueVerificationCode_;
} // getSignatureValueVerificationCode





/**
 * Returns error_, which is null unless setError was called with a non-null text.
 */
public String getError (String error)
{
  return error_;
} // getError






public void setCertificateValidationResult (CertificateValidationResult
                                                         certificateValidationResult)
{
  certificateValidationResult_ = certificateValidationResult;
} // setCertificateValidationResult






public void setSignatureAlgorithmName (String signatureAlgorithmName)
{
  signatureAlgorithmName_ = signatureAlgorithmName;
} // setSignatureAlgorithmName






public void setSignatureValueVerificationCode (Integer signatureValueVerificationCode)
{
  signatureValueVerificationCode_ = signatureValueVerificationCode;
} // setSignatureValueVerificationCode





  public void setSigningTime (Date signingTime)
{
  signingTime_ = signingTime;
} // setSigningTime





/**
 * Setting an error overwrites any earlier code with INVALID, even when the error text is null; a
 * later setSignatureValueVerificationCode call can change the code again while error_ stays.
 */
public void setError (String error)
{
  signatureValueVerificationCode_ = CODE_SIGNATURE_INVALID;
  error_ = error;
} // setError




/**
 * Dotted line printed above and below the certificate validation block in toString.
 */
public final static String DATA_DELIMITER_LINE =
  "................................................................................";





public final static String ELEMENT_DELIMITER_LINE =
  "--------------------------------------------------------------------------------";





public String toString ()
{
  String signatureValueVerificationCode;
  // An error short-circuits the report, so none of the other fields are printed.
  if (error_ != null) {
    return "Error validating the signature ("+error_+")";
  } // if
  
  // 256 is only the initial capacity; the buffer grows as the report needs.
  StringBuffer buffer = new StringBuffer (256);
  // certificate validation result:
  buffer.append ("certificate validation result:");
  buffer.append (Constants.LINE_SEPARATOR);
  buffer.append (DATA_DELIMITER_LINE);
  buffer.append (Constants.LINE_SEPARATOR);
  // Without an error, certificateValidationResult_ and signatureValueVerificationCode_ may still be
  // null; they then print as "null" and the code gets the default text below.
  buffer.append (String.valueOf(certificateValidationResult_));
  buffer.append (Constants.LINE_SEPARATOR);
  buffer.append (DATA_DELIMITER_LINE);
  buffer.append (Constants.LINE_SEPARATOR);
  // signing time:
  buffer.append ("signing time: ");
  // A null signing time or algorithm name is appended as the text null.
  buffer.append (signingTime_);
  buffer.append (Constants.LINE_SEPARATOR);
  // signatureAlgorithmName:
  buffer.append ("signature algorithm name: ");
  buffer.append (signatureAlgorithmName_);
  buffer.append (Constants.LINE_SEPARATOR);
  // signatureValueVerificationCode:
  buffer.append ("signature value verification code: ");
  buffer.append (signatureValueVerificationCode_);
  buffer.append (" - ");
  // Null maps to -1 so the switch never unboxes null; -1 and any code other than 0 or 1 fall to
  // the default text. Example: code 1 gives "1 - signature value INVALID".
  switch (signatureValueVerificationCode_ == null ? -1 : signatureValueVerificationCode_.intValue()) {
  case 0: // CODE_SIGNATURE_VALID
    signatureValueVerificationCode = "signature valid";
    break;
  case 1: // CODE_SIGNATURE_INVALID
    signatureValueVerificationCode = "signature value INVALID";
    break;
  default:
    signatureValueVerificationCode = "unknwon";
    break;
  }
  buffer.append (signatureValueVerificationCode);
  return buffer.toString();
} // toString



} // class BasicSignatureVerificationResultImplementation
