// Stand-in for the maker's signature validation library (outside code): the report of one
// validation, as plain data (no served package holds it).
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;

public class ValidationReport {
  private final String info_;
  private SVAConstants.Status status_;
  private SVAConstants.SubStatus subStatus_;

  public ValidationReport(String info) {
    info_ = info;
  }

  public SVAConstants.Status getStatus() {
    return status_;
  }

  public void setStatus(SVAConstants.Status status) {
    status_ = status;
  }

  public SVAConstants.SubStatus getSubStatus() {
    return subStatus_;
  }

  public void setSubStatus(SVAConstants.SubStatus subStatus) {
    subStatus_ = subStatus;
  }

  public String toString() {
    return info_ + ": " + status_ + " / " + subStatus_;
  }
}
