// Stand-in for the maker's utility library (outside code): the checked exception a name parser
// throws when a distinguished name cannot be written in RFC 2253 form. Plain data.
package iaik.utils;

public class RFC2253NameParserException extends Exception {
  public RFC2253NameParserException(String message) {
    super(message);
  }
}
