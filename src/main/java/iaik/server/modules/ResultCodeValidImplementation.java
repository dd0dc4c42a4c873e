/*
 * Result code for a passed report: its text is TOTAL_PASSED with the bracketed sub-status, and
 * SUCCESS yields code 23.
 */
package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

public class ResultCodeValidImplementation extends ResultCodeImplementation
    implements ResultCodeValid {

  public ResultCodeValidImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }

  public String toString() {
    return "TOTAL_PASSED [" + super.toString() + "]";
    
  }
  
}
