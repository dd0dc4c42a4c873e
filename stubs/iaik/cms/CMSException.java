// Stand-in for the maker's CMS library (outside code): a CMS processing failure. Plain exception.
package iaik.cms;

public class CMSException extends Exception {
  public CMSException(String message) {
    super(message);
  }
}
