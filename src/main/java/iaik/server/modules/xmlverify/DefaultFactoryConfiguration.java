/*
 * Resolves the XML verification factory setup from three layered Properties: hardcoded defaults,
 * then an optional classpath properties file, then the caller's map, each layer falling back to
 * the one below on lookup. getFactory reflectively instantiates the named factory class and hands
 * it a module configuration instance and a log, both named by the same properties. Loading
 * failures are wrapped in ConfigurationException with identifier suffix ":1" for the factory and
 * ":2" for the module configuration.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

class DefaultFactoryConfiguration implements FactoryConfiguration
{
  protected static final String CONFIG_KEY_MODULE_FACTORY_CLASS = "XMLSignatureVerificationModuleFactoryClass";
  protected static final String DEFAULT_MODULE_FACTORY = "iaik.server.modules.xmlverify.SecurityLayerFactory";

  protected static final String CONFIG_KEY_LOG = "Log";
  protected static final String DEFAULT_LOG = "xml_verify";

  protected static final String CONFIG_KEY_MODULE_CONFIGURATION_CLASS = "XMLSignatureVerificationModuleConfigurationClass";
  protected static final String DEFAULT_MODULE_CONFIGURATION_CLASS = "iaik.server.modules.xmlverify.DefaultSecurityLayerModuleConfiguration";
  
  /**
   * Optional properties file on the classpath overriding the hardcoded defaults.
   */
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES = "iaik/server/modules/xmlverify/DefaultFactoryConfiguration.properties";
  
  protected Properties configuration_;
  
  
  /**
   *  Creates a new instance from the given configuration map.
   *
   *  @param configuration the configuration for the factory
   */

  public DefaultFactoryConfiguration(Map configuration)
  {
    // first of all, set the fall back defaults ...
    Properties hardcodedDefaultProperties = new Properties();
    // Bottom layer, so each of the three keys resolves even with no properties file and a null
    // map.
    hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_FACTORY_CLASS, DEFAULT_MODULE_FACTORY);
    hardcodedDefaultProperties.put(CONFIG_KEY_LOG, DEFAULT_LOG);
    hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_CONFIGURATION_CLASS, DEFAULT_MODULE_CONFIGURATION_CLASS);
    Properties configurationProperties = hardcodedDefaultProperties;
        
    try
    {
      // ... then try to load them from the configuration file, ...
      URL propertyURL =
          getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES);
  
      if (propertyURL != null)
      {
        InputStream propertyInputStream = propertyURL.openStream();
  
        // Built over the current layer, so keys the file leaves out still resolve to the hardcoded
        // values.
        Properties configuredDefaultProperties = new Properties(configurationProperties);
        try
        {
          configuredDefaultProperties.load(propertyInputStream);
        }
        finally
        {
          propertyInputStream.close();
        }
        // Reached only after a complete load; on an IOException the partly filled layer is dropped
        // and the hardcoded defaults stay.
        configurationProperties = configuredDefaultProperties;
      }
    }
    catch (IOException ex)
    {
      // ignore, we already have defaults
    }
    
    // ... an then set the factory specific default keys (taken from the given configuration)
    Properties providedDefaultProperties = new Properties(configurationProperties);
    // A null map adds nothing; the top layer then only delegates to the layers below.
    if (configuration != null)
    {
      // Caller entries win. For example {"Log": "mylog"} makes getLog use "mylog" while the
      // factory class still comes from the file or the hardcoded default. Properties.getProperty
      // ignores non-String values and falls through to the lower layers.
      providedDefaultProperties.putAll(configuration);
    }
    configurationProperties = providedDefaultProperties;
    
    configuration_ = configurationProperties;
  }
  
  
  public Factory getFactory()
  {
    String moduleFactoryClassName = configuration_.getProperty(CONFIG_KEY_MODULE_FACTORY_CLASS);
    
    try
    {
      // The class must have an accessible no-arg constructor and extend
      // XMLSignatureVerificationModuleFactory, or the cast below fails.
      Class moduleFactoryClass = Class.forName(moduleFactoryClassName);
      // The class must have a no-arg constructor accessible from here and extend
      // XMLSignatureVerificationModuleFactory; otherwise the cast or the reflective call fails.
      XMLSignatureVerificationModuleFactory moduleFactory = (XMLSignatureVerificationModuleFactory) moduleFactoryClass.getDeclaredConstructor().newInstance();
      // The module configuration is created first, so a bad configuration class makes the whole
      // factory lookup fail.
      moduleFactory.setConfiguration(getModuleConfiguration());
      
      moduleFactory.setLog(getLog());
      
      return moduleFactory;
    }
    catch (Throwable ex)
    {
      // Catching Throwable also wraps linkage errors and the ":2" ConfigurationException from
      // getModuleConfiguration, which then appears as the cause of this ":1" exception.
      throw new ConfigurationException("Error loading the configured module factory class: " +
                                            moduleFactoryClassName, ex, getClass().getName() + ":1");
    }
  }
  

  public Log getLog()
  {
    String logName =
        configuration_.getProperty(CONFIG_KEY_LOG);

    Log log = LogFactory.getLog(logName);
    
    return log;
  }


  public ModuleConfiguration getModuleConfiguration()
  {
    String moduleConfigurationClassName =
        configuration_.getProperty(CONFIG_KEY_MODULE_CONFIGURATION_CLASS);

    try
    {
      Class moduleConfigurationClass = Class.forName(moduleConfigurationClassName);

      // A fresh instance is created on each call, so every getFactory call yields its own
      // configuration object.
      ModuleConfiguration moduleConfiguration = (ModuleConfiguration) moduleConfigurationClass.getDeclaredConstructor().newInstance();

      return moduleConfiguration;
    }
    catch (Exception ex)
    {
      throw new ConfigurationException("Error loading the configured module configuration class: " +
                                            moduleConfigurationClassName, ex, getClass().getName() + ":2");
    }
  }

}
