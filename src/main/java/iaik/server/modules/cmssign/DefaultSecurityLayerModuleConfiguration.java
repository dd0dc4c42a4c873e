package iaik.server.modules.cmssign;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/**
 * Same layering as DefaultFactoryConfiguration but without hardcoded defaults, so a missing file
 * and a null map give an empty configuration.
 */
class DefaultSecurityLayerModuleConfiguration implements SecurityLayerModuleConfiguration
{
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES =
    "iaik/server/modules/cmssign/DefaultSecurityLayerModuleConfiguration.properties";

  protected Properties configuration_;

  
  /**
   * Creates a new default instance from the properties found in the default
   * DefaultSecurityLayerModuleConfiguration.properties file.
   */
  protected DefaultSecurityLayerModuleConfiguration()
  {
    // DefaultFactoryConfiguration instantiates this class through newInstance; that works with a
    // protected constructor only because the caller is in this package.
    this(null);
  }
  
  
  /**
   * Creates a new instance from the given configuration map. Note that the
   * defaults from the default properties file be used. These may be overwritten
   * by the given map.
   * 
   *@param configuration the configuration for this module configuration object.
   */

  public DefaultSecurityLayerModuleConfiguration(Map configuration)
  {
    // first of all, set the (empty) fall back defaults ...
    Properties hardcodedDefaultProperties = new Properties();

    Properties configurationProperties = hardcodedDefaultProperties;
        
    try
    {
      // ... then try to load them from the configuration file, ...
      URL propertyURL =
          getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES);
  
      if (propertyURL != null)
      {
        InputStream propertyInputStream = propertyURL.openStream();
  
        // File values sit over the empty defaults; an IOException during load discards the partly
        // read file.
        Properties configuredDefaultProperties = new Properties(configurationProperties);
        try
        {
          configuredDefaultProperties.load(propertyInputStream);
          configurationProperties = configuredDefaultProperties;
        }
        finally
        {
          propertyInputStream.close();
        }
      }
    }
    catch (IOException ex)
    {
      // ignore, we already have defaults
    }
    
    // ... an then set the specific keys taken from the given configuration
    Properties providedDefaultProperties = new Properties(configurationProperties);
    if (configuration != null)
    {
      providedDefaultProperties.putAll(configuration);
    }
    configurationProperties = providedDefaultProperties;
    
    configuration_ = configurationProperties;
  }
}
