package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

/**
 * Makes the property for an attribute: a {@link SigningTime} for the signing-time attribute, a
 * {@link DefaultPropertyIaikImpl} for any other.
 */
public class PropertyFactory {

  private static final PropertyFactory instance_ = new PropertyFactory();

  protected PropertyFactory() {
  }

  public static PropertyFactory getInstance() {
    return instance_;
  }

  /**
   * Returns the property of the attribute with the given type and values.
   * 
   * @exception CMSSignatureVerificationException
   *              if the values cannot be decoded
   */
  public Property getProperty(ObjectID type, ASN1Object[] value)
      throws CMSSignatureVerificationException {
    DefaultPropertyIaikImpl property;
    if (ObjectID.signingTime.equals(type)) {
      property = new SigningTimeIaikImpl();
    } else {
      property = new DefaultPropertyIaikImpl();
    }
    property.init(type, value);
    return property;
  }
}
