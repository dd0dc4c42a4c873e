/*
 * Builds the layered settings once in the constructor and keeps them in configuration_. getFactory
 * then reads them to instantiate the configured XMLSignatureCreationModuleFactory by reflection.
 * If a module configuration class is named, it creates an instance of it and hands it to the
 * factory. The factory also receives the log that getLog looks up by the configured name.
 */
package iaik.server.modules.xmlsign;

import iaik.logging.Log;
import iaik.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/**
 * Settings come in three layers: hardcoded defaults, then the classpath properties file, then the
 * given map. Each later layer overrides the earlier ones through the Properties defaults chain.
 */
class DefaultFactoryConfiguration implements FactoryConfiguration
{
  protected static final String CONFIG_KEY_MODULE_FACTORY_CLASS = "XMLSignatureCreationModuleFactoryClass";
  protected static final String DEFAULT_MODULE_FACTORY = "iaik.server.modules.xmlsign.SecurityLayerFactory";
  protected static final String CONFIG_KEY_LOG = "Log";
  protected static final String DEFAULT_LOG = "xml_sign";
  /** Optional: the class of the module configuration; none by default. */
  protected static final String CONFIG_KEY_MODULE_CONFIGURATION_CLASS = "XMLSignatureCreationModuleConfigurationClass";
  /**
   * Resolved against the class loader's root; if the resource is absent, only the hardcoded
   * defaults apply.
   */
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES = "iaik/server/modules/xmlsign/DefaultFactoryConfiguration.properties";

  protected Properties configuration_;

  /**
   *  Creates a new instance from the given configuration map.
   *
   *  @param configuration the configuration for the factory
   */
  public DefaultFactoryConfiguration(Map configuration)
  {
    // Bottom layer, so the factory class and log name always have a value unless a higher layer
    // overrides them.
    Properties hardcodedDefaultProperties = new Properties();
    hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_FACTORY_CLASS, DEFAULT_MODULE_FACTORY);
    hardcodedDefaultProperties.put(CONFIG_KEY_LOG, DEFAULT_LOG);
    Properties configurationProperties = hardcodedDefaultProperties;
    // An IOException from opening or loading leaves configurationProperties at the hardcoded
    // layer, because the reassignment below only runs after load succeeds.
    try
    {
      URL propertyURL = getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES);
      if (propertyURL != null)
      {
        InputStream propertyInputStream = propertyURL.openStream();
        try
        {
          // Chaining the earlier layer as defaults means keys missing from the file fall through
          // to it rather than being copied.
          Properties configuredDefaultProperties = new Properties(configurationProperties);
          configuredDefaultProperties.load(propertyInputStream);
          configurationProperties = configuredDefaultProperties;
        }
        finally
        {
          // Closed in finally so the stream is released even when load throws.
          propertyInputStream.close();
        }
      }
    }
    catch (IOException ex)
    {
      // ignore, we already have defaults
    }
    // The given map becomes the top layer; a null map yields the lower layers unchanged.
    Properties providedDefaultProperties = new Properties(configurationProperties);
    if (configuration != null)
    {
      // Properties is a Hashtable, so a null key or value in the map throws NullPointerException
      // here. Non-String values are stored, but getProperty ignores them and falls through to the
      // lower layers.
      providedDefaultProperties.putAll(configuration);
    }
    configuration_ = providedDefaultProperties;
  }

  public Factory getFactory()
  {
    String moduleFactoryClassName = configuration_.getProperty(CONFIG_KEY_MODULE_FACTORY_CLASS);
    try
    {
      // Any failure from here on, including ClassCastException or a missing class, is caught below
      // and wrapped with identifier "<class>:1".
      Class moduleFactoryClass = Class.forName(moduleFactoryClassName);
      XMLSignatureCreationModuleFactory moduleFactory =
          (XMLSignatureCreationModuleFactory) moduleFactoryClass.getDeclaredConstructor().newInstance();
      String moduleConfigurationClassName = configuration_.getProperty(CONFIG_KEY_MODULE_CONFIGURATION_CLASS);
      // No lower layer sets this key, so a module configuration is only created when the file or
      // the map names one.
      if (moduleConfigurationClassName != null)
      {
        moduleFactory.setConfiguration(
            (ModuleConfiguration) Class.forName(moduleConfigurationClassName).getDeclaredConstructor().newInstance());
      }
      moduleFactory.setLog(getLog());
      return moduleFactory;
    }
    catch (Throwable ex)
    {
      throw new ConfigurationException("Error loading the configured module factory class: " +
                                        moduleFactoryClassName, ex, getClass().getName() + ":1");
    }
  }

  public Log getLog()
  {
    // The name resolves to "xml_sign" unless a higher layer overrides it.
    return LogFactory.getLog(configuration_.getProperty(CONFIG_KEY_LOG));
  }
}
