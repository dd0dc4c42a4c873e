package iaik.server.modules.crypto;

import iaik.server.modules.IAIKRuntimeException;

/**
 * Exceptions of this type are thrown if a crypto module cannot be set up as configured,
 * e.g. if a configured provider cannot be installed.
 *
 */
public class ConfigurationException extends IAIKRuntimeException
{
  /**
   * Creates a new instance of this exception as specified by super class.
   *
   * @param    reason the optional reason of this exception.
   * @param    wrapped another <CODE>Throwable</CODE> that describes this exception,
   *              optional.
   * @param    uniqueIdentifier the optional unique identifier of this exception
   *              (maybe <CODE>null</CODE>).
   */
  public ConfigurationException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }

}
