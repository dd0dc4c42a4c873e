/*
 * Result code for a failed report: its text is TOTAL_FAILED with the bracketed sub-status, and
 * HASH_FAILURE yields code 1.
 */
package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

public class ResultCodeInvalidImplementation extends ResultCodeImplementation
    implements ResultCodeInvalid {

  public ResultCodeInvalidImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }

  public String toString() {
    return "TOTAL_FAILED [" + super.toString() + "]";
  }
  
}
