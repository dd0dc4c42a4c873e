// Stand-in for the maker's ASN.1 library (outside code): a UTCTime or GeneralizedTime value;
// handed on to BouncyCastle's Time.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import java.util.Date;
import org.bouncycastle.asn1.cms.Time;

public class ChoiceOfTime {
  private final Date date_;

  public ChoiceOfTime(ASN1Object time) throws CodingException {
    try {
      date_ = Time.getInstance(time.toASN1Primitive()).getDate();
    } catch (RuntimeException e) {
      throw new CodingException("Invalid time: " + e.getMessage());
    }
  }

  public Date getDate() {
    return date_;
  }
}
