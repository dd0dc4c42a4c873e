package iaik.pki.revocation;

import java.util.Date;

/**
 * Base of the status results with the status code "Invalid".
 */
class Invalid extends CertificateStatus {

  /**
   * The numeric code of the invalid status.
   */
  protected int code_;

  /**
   * Creates a new invalid status.
   *
   * @param date the date for which the status was determined
   * @param code the numeric code of the invalid status
   */
  protected Invalid(Date date, int code) {
    super(date);
    code_ = code;
  }

  public String getStatusCode() {
    return "Invalid";
  }
}
