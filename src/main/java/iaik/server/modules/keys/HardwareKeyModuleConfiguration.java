package iaik.server.modules.keys;

/**
 * The configuration of a <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>:
 * a PKCS#11 module, its slot and the user PIN.
 *
 */
public interface HardwareKeyModuleConfiguration extends KeyModuleConfiguration
{
  /**
   * Returns the file name of the PKCS#11 module (the device driver library).
   *
   * @return the name of the PKCS#11 module.
   */
  public String getModuleName();

  /**
   * Returns the ID of the slot to use, or <CODE>null</CODE> for the first slot.
   *
   * @return the slot ID, or <CODE>null</CODE>.
   */
  public String getSlotID();

  /**
   * Returns the user PIN of the token.
   *
   * @return the user PIN, may be <CODE>null</CODE>.
   */
  public char[] getUserPIN();

}
