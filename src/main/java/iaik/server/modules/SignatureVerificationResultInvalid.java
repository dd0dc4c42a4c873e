/*
 * Lists codes for invalid results, numbered 0 to 12.
 */
package iaik.server.modules;

public interface SignatureVerificationResultInvalid extends
    SignatureVerificationResult {

  /**
   * Each value equals the like-named ResultCode constant; for example, CODE_EXPIRED is 6 in both,
   * so comparing either with getCode gives the same answer. A class implementing both interfaces
   * must qualify these names, because the simple names would be ambiguous.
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
  
}
