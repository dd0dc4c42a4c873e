// Stand-in for the maker's ASN.1 library (outside code): the value of an attribute of a given
// type; its ASN.1 form is encoded by BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public abstract class AttributeValue {
  public abstract ObjectID getAttributeType();

  public abstract ASN1Object toASN1Object();

  /** Reads the value from its ASN.1 form; value classes that are decoded override this. */
  public void decode(ASN1Object value) throws iaik.asn1.CodingException {
    throw new iaik.asn1.CodingException(getClass().getName() + " can't be decoded");
  }
}
