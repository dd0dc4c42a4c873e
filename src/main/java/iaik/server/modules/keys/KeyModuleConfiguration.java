package iaik.server.modules.keys;

/**
 * The configuration of a <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>.
 *
 */
public interface KeyModuleConfiguration
{
  /**
   * Returns the ID of the configured key module. The IDs of the modules of one composite
   * key module must be unique.
   *
   * @return the module ID.
   */
  public String getModuleID();

}
