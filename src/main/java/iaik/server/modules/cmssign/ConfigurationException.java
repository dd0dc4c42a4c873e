/*
 * Thrown when a configured factory or module configuration class cannot be loaded or instantiated.
 */
package iaik.server.modules.cmssign;

public class ConfigurationException extends CMSSignatureCreationRuntimeException
{
  
  private static final long serialVersionUID = 258656880158131931L;

  public ConfigurationException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }

}
