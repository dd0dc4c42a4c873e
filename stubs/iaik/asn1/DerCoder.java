// Stand-in for the maker's ASN.1 library (outside code): DER decoding and encoding, handed on to
// BouncyCastle's ASN.1 parser.
package iaik.asn1;

import java.io.IOException;
import org.bouncycastle.asn1.*;

public class DerCoder {

  public static ASN1Object decode(byte[] encoding) throws CodingException {
    try {
      return convert(ASN1Primitive.fromByteArray(encoding));
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Cannot decode ASN.1 object: " + e.getMessage());
    }
  }

  public static byte[] encode(ASN1Object object) {
    try {
      return object.toASN1Primitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Turns a BouncyCastle value into the value class of its type. */
  public static ASN1Object convert(ASN1Primitive p) {
    if (p instanceof ASN1Boolean) {
      return ((ASN1Boolean) p).isTrue() ? BOOLEAN.TRUE : BOOLEAN.FALSE;
    } else if (p instanceof ASN1Integer) {
      return new INTEGER(((ASN1Integer) p).getValue());
    } else if (p instanceof ASN1BitString) {
      return new BIT_STRING((ASN1BitString) p);
    } else if (p instanceof ASN1OctetString) {
      return new OCTET_STRING(((ASN1OctetString) p).getOctets());
    } else if (p instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) p).getId());
    } else if (p instanceof ASN1Sequence) {
      SEQUENCE seq = new SEQUENCE();
      for (ASN1Encodable e : (ASN1Sequence) p) {
        seq.addComponent(convert(e.toASN1Primitive()));
      }
      return seq;
    } else if (p instanceof ASN1UTF8String) {
      return new UTF8String(((org.bouncycastle.asn1.ASN1String) p).getString());
    } else if (p instanceof ASN1PrintableString) {
      return new PrintableString(((org.bouncycastle.asn1.ASN1String) p).getString());
    } else if (p instanceof ASN1T61String) {
      return new T61String(((org.bouncycastle.asn1.ASN1String) p).getString());
    } else if (p instanceof ASN1UniversalString) {
      return new UNIString(((org.bouncycastle.asn1.ASN1String) p).getString());
    } else if (p instanceof ASN1BMPString) {
      return new BMPString(((org.bouncycastle.asn1.ASN1String) p).getString());
    }
    // Any type not matched above, such as SET, IA5String, UTCTime or GeneralizedTime, becomes a
    // plain ASN1Object of type UNKNOWN that holds the BouncyCastle value, unlike the IAIK library,
    // which decodes those into classes of their own.
    return new ASN1Object(p);
  }
}
