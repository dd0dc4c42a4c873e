package iaik.server.modules.crypto;

import java.util.List;

/**
 * The configuration used to customize a composite crypto module, built by a
 * {@link CompositeCryptoModuleFactory}.
 *
 */
public interface CompositeCryptoModuleConfiguration extends CryptoModuleConfiguration
{
  /**
   * Returns the configurations of the child crypto modules, in the order in which the
   * composite asks them.
   *
   * @return a <CODE>List</CODE> of <CODE>CryptoModuleConfiguration</CODE>s.
   */
  public List getModuleConfigurations();

}
