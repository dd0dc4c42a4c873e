package iaik.server.modules.cmssign;

import iaik.server.modules.IAIKException;

/**
 * Checked failure of a CMS signature creation, carrying a reason, a wrapped cause and a unique
 * identifier (class name plus a site number).
 */
public class CMSSignatureCreationException extends IAIKException
{
  private static final long serialVersionUID = 1L;

  public CMSSignatureCreationException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }
}
