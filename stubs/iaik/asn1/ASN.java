// Stand-in for the maker's ASN.1 library (outside code): the universal ASN.1 types by tag.
// Plain data (the tags BouncyCastle's encoding uses).
package iaik.asn1;

public final class ASN {
  public static final ASN UNKNOWN = new ASN(-1, "UNKNOWN");
  public static final ASN BOOLEAN = new ASN(1, "BOOLEAN");
  public static final ASN INTEGER = new ASN(2, "INTEGER");
  public static final ASN BIT_STRING = new ASN(3, "BIT STRING");
  public static final ASN OCTET_STRING = new ASN(4, "OCTET STRING");
  public static final ASN NULL = new ASN(5, "NULL");
  public static final ASN ObjectID = new ASN(6, "OBJECT IDENTIFIER");
  public static final ASN UTF8String = new ASN(12, "UTF8String");
  public static final ASN SEQUENCE = new ASN(16, "SEQUENCE");
  public static final ASN PrintableString = new ASN(19, "PrintableString");
  public static final ASN T61String = new ASN(20, "T61String");
  public static final ASN UNIString = new ASN(28, "UniversalString");
  public static final ASN BMPString = new ASN(30, "BMPString");

  private final int tag_;
  private final String name_;

  private ASN(int tag, String name) {
    tag_ = tag;
    name_ = name;
  }

  public boolean equals(Object other) {
    return other instanceof ASN && ((ASN) other).tag_ == tag_;
  }

  public int hashCode() {
    return tag_;
  }

  public String toString() {
    return name_;
  }
}
