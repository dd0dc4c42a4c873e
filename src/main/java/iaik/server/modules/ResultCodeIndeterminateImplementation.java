/*
 * Result code whose text is INDETERMINATE with the bracketed sub-status;
 * SignatureVerificationResultImplementation picks it for any status other than passed or failed.
 */
package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

public class ResultCodeIndeterminateImplementation extends
    ResultCodeImplementation implements ResultCodeIndeterminate {
  public ResultCodeIndeterminateImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }

  public String toString() {
    return "INDETERMINATE [" + super.toString() + "]";
  }
}
