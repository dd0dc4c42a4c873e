// Stand-in for the maker's CMS library (outside code): a signature value that does not verify.
package iaik.cms;

public class CMSSignatureException extends CMSException {
  public CMSSignatureException(String message) {
    super(message);
  }
}
