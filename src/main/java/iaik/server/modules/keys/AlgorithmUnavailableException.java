package iaik.server.modules.keys;

/**
 * Exceptions of this type are thrown if some signature value creation algorithm is not
 * available within the key entry's KeyStore.
 * <BR/>
 * The exception is usually thrown by
 * <CODE>getInputStreamSignEngine</CODE>,
 * <CODE>getOutputStreamSignEngine</CODE>,
 * <CODE>createSignatureValue</CODE> or
 * <CODE>createRawSignatureValue</CODE>.
 *
 */
public class AlgorithmUnavailableException extends KeyException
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
  public AlgorithmUnavailableException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    // Adds nothing to KeyException; the type alone lets callers tell a missing algorithm apart
    // from an unknown or invalid key, which have their own exception types.
    super(reason, wrapped, uniqueIdentifier);
  }

}
