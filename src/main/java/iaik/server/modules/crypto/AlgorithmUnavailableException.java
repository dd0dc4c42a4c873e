package iaik.server.modules.crypto;

import iaik.server.modules.IAIKException;

/**
 * Exceptions of this type are thrown if a hash or signature algorithm is unknown or not
 * available from the providers of a crypto module.
 *
 */
public class AlgorithmUnavailableException extends IAIKException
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
    super(reason, wrapped, uniqueIdentifier);
  }

}
