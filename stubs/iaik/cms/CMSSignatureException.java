// Stand-in for the maker's CMS library (outside code): a signature value that does not verify.
// Plain exception.
package iaik.cms;

public class CMSSignatureException extends CMSException {
  public CMSSignatureException(String message) {
    super(message);
  }
}
