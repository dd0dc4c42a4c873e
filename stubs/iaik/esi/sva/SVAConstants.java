// Stand-in for the maker's signature validation library (outside code): the ETSI validation
// status and sub-status values, as plain data (no served package holds them).
package iaik.esi.sva;

public interface SVAConstants {

  public enum Status {
    TOTAL_PASSED, TOTAL_FAILED, INDETERMINATE, ERROR
  }

  public enum SubStatus {
    SUCCESS, ERROR, FORMAT_FAILURE, HASH_FAILURE, SIG_CRYPTO_FAILURE, REVOKED, SIG_CONSTRAINTS_FAILURE,
    CRYPTO_CONSTRAINTS_FAILURE, CRYPTO_CONSTRAINTS_FAILURE_NO_POE, EXPIRED, NOT_YET_VALID,
    NO_SIGNING_CERTIFICATE_FOUND, NO_CERTIFICATE_CHAIN_FOUND, REVOKED_NO_POE, REVOKED_CA_NO_POE,
    OUT_OF_BOUNDS_NO_POE, TRY_LATER, SIGNED_DATA_NOT_FOUND, TIMESTAMP_ORDER_FAILURE,
    CONTROL_TIME_NOT_SLIDED, NO_VALID_TIMESTAMPS_FOUND
  }
}
