package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

import java.util.Arrays;

/**
 * A property made from an attribute of any type: it keeps the attribute type and its values.
 */
public class DefaultPropertyIaikImpl implements Property {

  protected ObjectID type_;

  protected ASN1Object[] value_;

  /**
   * Initialises the property with the type and the values of the attribute.
   */
  public void init(ObjectID type, ASN1Object[] value)
      throws CMSSignatureVerificationException {
    type_ = type;
    value_ = value;
  }

  public String toString() {
    return type_ + ": " + (value_ == null ? null : Arrays.asList(value_));
  }
}
