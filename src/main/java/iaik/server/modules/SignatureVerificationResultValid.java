/*
 * Holds one code for valid results, SUCCESS as 0, unlike ResultCode.SUCCESS, which is 23.
 */
package iaik.server.modules;

public interface SignatureVerificationResultValid extends
    SignatureVerificationResult {

  public static final Integer SUCCESS = new Integer(0);
  
}
