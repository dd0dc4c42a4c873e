package iaik.server.modules.keys;

/**
 * Exceptions of this type are thrown if the key of a key entry does not fit the requested
 * signature algorithm.
 *
 */
public class InvalidKeyException extends KeyException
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
  public InvalidKeyException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }

}
