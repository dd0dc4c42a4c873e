package iaik.server.modules.keys;

import java.util.List;

/**
 * The configuration used to customize an instance of a
 * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
 *
 */
public interface CompositeKeyModuleConfiguration extends KeyModuleConfiguration
{
  /**
   * Returns a <CODE>List</CODE> of of <CODE>KeyModuleConfiguration</CODE>s.
   * <BR/><BR/>
   * The returned <CODE>KeyModuleConfiguration</CODE>s configuration objects
   * of child <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>s of the given
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   *
   * @return the <CODE>KeyModule</CODE>s configuration objects
   *             of child <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>s.
   */
  public List getModuleConfigurations();

}
