/*
 * Exception for CMS signature creation errors, passing a reason, cause and identifier to
 * IAIKRuntimeException.
 */
package iaik.server.modules.cmssign;

import iaik.server.modules.IAIKRuntimeException;

public class CMSSignatureCreationRuntimeException extends IAIKRuntimeException
{
  public CMSSignatureCreationRuntimeException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }
}
