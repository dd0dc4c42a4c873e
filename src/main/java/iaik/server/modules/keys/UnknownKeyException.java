package iaik.server.modules.keys;

/**
 * Exceptions of this type are thrown if there is no key entry with the given ID, or no key
 * module for the module ID of the given key entry ID.
 *
 */
public class UnknownKeyException extends KeyException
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
  public UnknownKeyException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }

}
