// Stand-in for the maker's ASN.1 library (outside code): an attribute (type and values), with a
// registry of the value classes per type; the encoding is BouncyCastle's.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Attribute {
  /** The value class registered for each attribute type. */
  static final Map<ObjectID, Class> registry_ = new ConcurrentHashMap<>();

  private final ObjectID type_;
  private final ASN1Object[] values_;

  public Attribute(AttributeValue value) {
    type_ = value.getAttributeType();
    values_ = new ASN1Object[] {value.toASN1Object()};
  }

  /** An attribute as read from an encoding: its type and values. */
  public Attribute(ObjectID type, ASN1Object[] values) {
    type_ = type;
    values_ = values;
  }

  /** The first value, decoded by the class registered for the type; null if none is registered. */
  public AttributeValue getAttributeValue() throws iaik.asn1.CodingException {
    Class valueClass = registry_.get(type_);
    if (valueClass == null) {
      return null;
    }
    try {
      AttributeValue value = (AttributeValue) valueClass.getDeclaredConstructor().newInstance();
      value.decode(values_[0]);
      return value;
    } catch (ReflectiveOperationException e) {
      throw new iaik.asn1.CodingException("Can't make " + valueClass.getName() + ": " + e);
    }
  }

  public static void register(ObjectID type, Class valueClass) {
    registry_.put(type, valueClass);
  }

  public ObjectID getType() {
    return type_;
  }

  public ASN1Object[] getValue() {
    return values_;
  }
}
