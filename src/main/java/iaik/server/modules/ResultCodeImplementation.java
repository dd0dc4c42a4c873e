/*
 * Turns an SVA sub-status into a ResultCode number through one static lookup table shared by the
 * four category subclasses. The constructor rejects any sub-status missing from the table, so
 * getCode on a built instance always finds an entry. Subclasses change only toString.
 */
package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

import java.util.HashMap;
import java.util.Map;

abstract class ResultCodeImplementation implements ResultCode {

  /**
   * Filled once by the static block below, before any instance exists. Keys are SubStatus values
   * and values are the Integer constants from ResultCode.
   */
  protected static final Map STATUS_TO_CODE = new HashMap();
  
  static {
    
    STATUS_TO_CODE.put(SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND, CODE_NO_SIGNER_CERTIFICATE_FOUND);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.NO_CERTIFICATE_CHAIN_FOUND, CODE_NO_CERTIFICATE_CHAIN_FOUND);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.REVOKED_NO_POE, CODE_REVOKED_NO_POE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.REVOKED_CA_NO_POE, CODE_REVOKED_CA_NO_POE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE, CODE_OUT_OF_BOUNDS_NO_POE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
        CODE_CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.TRY_LATER, CODE_TRY_LATER);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.SIGNED_DATA_NOT_FOUND, CODE_SIGNED_DATA_NOT_FOUND);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.REVOKED, CODE_REVOKED);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.HASH_FAILURE, CODE_HASH_FAILURE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.SIG_CRYPTO_FAILURE, CODE_SIG_CRYPTO_FAILURE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE,
                            CODE_SIG_CONSTRAINTS_FAILURE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE,
                            CODE_CRYPTO_CONSTRAINTS_FAILURE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.EXPIRED, CODE_EXPIRED);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.NOT_YET_VALID, CODE_NOT_YET_VALID);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.FORMAT_FAILURE, CODE_FORMAT_FAILURE);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.TIMESTAMP_ORDER_FAILURE,
                            CODE_TIMESTAMP_ORDER_FAILURE);
    // These two sub-statuses both fall back to CODE_GENERIC. getCode returns 12 for either, and
    // only toString still tells them apart.
    STATUS_TO_CODE.put(SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED, CODE_GENERIC);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND, CODE_GENERIC);
    
    STATUS_TO_CODE.put(SVAConstants.SubStatus.SUCCESS, SUCCESS);
    STATUS_TO_CODE.put(SVAConstants.SubStatus.ERROR, ERROR);

  }
  
  private SVAConstants.SubStatus subIndication_;
  
  public ResultCodeImplementation ( SVAConstants.SubStatus subIndication ) {
    // A null or unlisted sub-status fails here with IllegalArgumentException, because
    // HashMap.containsKey is false for keys never put. For example, EXPIRED passes, and getCode
    // later returns 6.
    if (!STATUS_TO_CODE.containsKey(subIndication)) {
      throw new IllegalArgumentException("Not known code " + subIndication);
    }
    this.subIndication_ = subIndication;
  }

  public Integer getCode() {
    return (Integer)STATUS_TO_CODE.get(subIndication_);
  }

  /**
   * Base text is the sub-status's own toString; each subclass wraps it with its category word.
   */
  public String toString() {
    return subIndication_.toString();
  }
  
}
