// Stand-in for the maker's PDF library (outside code): a CMS signature of a PDF that cannot be
// processed. Plain exception.
package iaik.pdf.cmscades;

public class CmsCadesException extends Exception {
  public CmsCadesException(String message, Throwable cause) {
    super(message, cause);
  }
}
