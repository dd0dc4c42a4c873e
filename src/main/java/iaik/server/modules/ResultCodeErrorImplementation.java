/*
 * Result code whose text is ERROR with the bracketed sub-status; the numeric code comes from the
 * shared sub-status table.
 */
package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

public class ResultCodeErrorImplementation extends ResultCodeImplementation
    implements ResultCodeError {

  public ResultCodeErrorImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }

  public String toString() {
    return "ERROR [" + super.toString() + "]";
  }
  
}
