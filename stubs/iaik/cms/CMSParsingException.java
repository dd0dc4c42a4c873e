// Stand-in for the maker's CMS library (outside code): a CMS structure that cannot be parsed.
// Plain exception.
package iaik.cms;

public class CMSParsingException extends CMSException {
  public CMSParsingException(String message) {
    super(message);
  }
}
