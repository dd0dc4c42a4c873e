package iaik.server.modules.keys;

import iaik.server.modules.IAIKException;

/**
 * Base class of the checked exceptions of the key modules.
 *
 */
public class KeyException extends IAIKException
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
  public KeyException(String reason, Throwable wrapped, String uniqueIdentifier)
  {
    super(reason, wrapped, uniqueIdentifier);
  }

}
