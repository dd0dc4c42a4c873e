package iaik.server.modules.keys;

/**
 * Exceptions of this type are thrown if there's an exception during the configuration part
 * of the method invocation.
 *
 */
public class ConfigurationException extends KeyRuntimeException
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
    // All three arguments are passed on unchanged, and each may be null as documented above.
    super(reason, wrapped, uniqueIdentifier);
  }

}
