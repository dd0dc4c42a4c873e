/*
 * Defines the numeric codes a result code can carry and the two methods that expose it. The shown
 * implementations get the code from a sub-status through the table in ResultCodeImplementation.
 * Their toString gives a category word followed by the sub-status in brackets.
 */
package iaik.server.modules;

public interface ResultCode {

  /**
   * Codes 0 to 12 have the same values as the like-named constants in
   * SignatureVerificationResultInvalid, so either set can be compared with getCode.
   */
  public static final Integer CODE_REVOKED = new Integer(0);
  public static final Integer CODE_HASH_FAILURE = new Integer(1);
  public static final Integer CODE_SIG_CRYPTO_FAILURE = new Integer(2);
  public static final Integer CODE_SIG_CONSTRAINTS_FAILURE = new Integer(3);
  public static final Integer CODE_CHAIN_CONSTRAINTS_FAILURE = new Integer(4);
  public static final Integer CODE_CRYPTO_CONSTRAINTS_FAILURE = new Integer(5);
  public static final Integer CODE_EXPIRED = new Integer(6);
  public static final Integer CODE_NOT_YET_VALID = new Integer(7);
  public static final Integer CODE_FORMAT_FAILURE = new Integer(8);
  public static final Integer CODE_POLICY_PROCESSING_ERROR = new Integer(9);
  public static final Integer CODE_UNKNOWN_COMMITMENT_TYPE = new Integer(10);
  public static final Integer CODE_TIMESTAMP_ORDER_FAILURE = new Integer(11);
  public static final Integer CODE_GENERIC = new Integer(12);
  /**
   * Values from 13 up differ from the like-named constants in
   * SignatureVerificationResultIndeterminate: NO_SIGNER_CERTIFICATE_FOUND is 13 here but 0 there.
   */
  public static final Integer CODE_NO_SIGNER_CERTIFICATE_FOUND = new Integer(13);
  public static final Integer CODE_NO_CERTIFICATE_CHAIN_FOUND = new Integer(14);
  public static final Integer CODE_NO_POLICY = new Integer(15);
  public static final Integer CODE_REVOKED_NO_POE = new Integer(16);
  public static final Integer CODE_REVOKED_CA_NO_POE = new Integer(17);
  public static final Integer CODE_OUT_OF_BOUNDS_NO_POE = new Integer(18);
  public static final Integer CODE_CRYPTO_CONSTRAINTS_FAILURE_NO_POE = new Integer(19);
  public static final Integer CODE_NO_POE = new Integer(20);
  public static final Integer CODE_TRY_LATER = new Integer(21);
  public static final Integer CODE_SIGNED_DATA_NOT_FOUND = new Integer(22);
  /**
   * SUCCESS is 23 here, while SignatureVerificationResultValid.SUCCESS is 0.
   */
  public static final Integer SUCCESS = new Integer(23);
  public static final Integer ERROR = new Integer(24);
  
  public Integer getCode();
  
  /**
   * The shown implementations return the category word, then the sub-status text inside square
   * brackets.
   */
  public String toString();
  
}
