package iaik.server.modules.xmlsign;

import iaik.server.modules.IAIKException;

/**
 * Checked failure of the XML signature creation, carrying a reason, a wrapped cause and a unique
 * identifier.
 */
public class XMLSignatureCreationException extends IAIKException {

  public XMLSignatureCreationException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
