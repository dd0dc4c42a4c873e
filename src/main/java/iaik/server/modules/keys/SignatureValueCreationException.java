package iaik.server.modules.keys;

/**
 * Exceptions of this type are thrown if the signature value cannot be created.
 *
 */
public class SignatureValueCreationException extends KeyRuntimeException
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
  public SignatureValueCreationException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }

}
