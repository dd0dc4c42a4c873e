/*
 * Lists codes for indeterminate results, numbered 0 to 10 on their own scale. They differ from the
 * like-named ResultCode values: CODE_TRY_LATER is 8 here but 21 in ResultCode. A getCode result
 * must therefore be compared with ResultCode's constants, not with these.
 */
package iaik.server.modules;

public interface SignatureVerificationResultIndeterminate extends
    SignatureVerificationResult {

  public static final Integer CODE_NO_SIGNER_CERTIFICATE_FOUND = new Integer(0);
  public static final Integer CODE_NO_CERTIFICATE_CHAIN_FOUND = new Integer(1);
  public static final Integer CODE_NO_POLICY = new Integer(2);
  public static final Integer CODE_REVOKED_NO_POE = new Integer(3);
  public static final Integer CODE_REVOKED_CA_NO_POE = new Integer(4);
  public static final Integer CODE_OUT_OF_BOUNDS_NO_POE = new Integer(5);
  public static final Integer CODE_CRYPTO_CONSTRAINTS_FAILURE_NO_POE = new Integer(6);
  public static final Integer CODE_NO_POE = new Integer(7);
  public static final Integer CODE_TRY_LATER = new Integer(8);
  public static final Integer CODE_SIGNED_DATA_NOT_FOUND = new Integer(9);
  public static final Integer CODE_GENERIC = new Integer(10);
  
}
