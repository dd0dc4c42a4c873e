package iaik.server;

import iaik.logging.LoggerConfig;
import iaik.pki.PKIConfiguration;

import java.util.List;

/**
 * Configuration data container for the server components.
 * 
 */
public interface ConfigurationData
{

  /**
   * Returns the PKI configuration.
   * 
   * @return the PKI configuration.
   */
  public PKIConfiguration getPKIConfiguration ();

 
  
  /**
   * Returns the list of crypto module configurations (implementations of
   * {@link iaik.server.modules.crypto.CryptoModuleConfiguration}) for the modules 
   * to be used. 
   * If the list contains more than one module configuration, the crypto
   * modules will be used in ascending order from index <code>0</code> to
   * index <code>size-1</code>, where more specific modules should be earlier
   * in the list.
   * The default software crypto module ({@link iaik.server.modules.crypto.DefaultSoftwareCryptoModule}) 
   * will always be provided as the last to-be-used module.
   * 
   * @return the list (maybe empty) of crypto module configurations.
   */
  public List /*CryptoModuleConfiguration*/ getCryptoModuleConfigurations ();
  
  
  
  /** Returns the list of key module configurations (implementations of
   * {@link iaik.server.modules.keys.KeyModuleConfiguration}) for the {@link iaik.server.modules.keys.KeyModule}s 
   * to be used. 
   * If present, will be used / attempted in ascending order. 
   * @return the list  (maybe empty) of key module configurations.
   */
  public List /*KeyModuleConfiguration*/ getKeyModuleConfigurations ();

  
  
  /** Returns the required data to configure the central logging.
   * @return the log data or <code>null</code> if logging should not be configured.
   */
  public LoggerConfig getLoggerConfig ();

  
}
