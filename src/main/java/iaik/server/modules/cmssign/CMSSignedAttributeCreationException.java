/*
 * Thrown when a SignerInfo's signed attributes cannot be built; handlers of
 * CMSSignatureCreationException catch it too.
 */
package iaik.server.modules.cmssign;

public class CMSSignedAttributeCreationException extends CMSSignatureCreationException
{
  private static final long serialVersionUID = -3609376416608745024L;

  public CMSSignedAttributeCreationException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }
}
