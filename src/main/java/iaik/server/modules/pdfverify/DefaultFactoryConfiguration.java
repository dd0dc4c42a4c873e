/*
 * Chains the factory settings into configuration_ once, in the constructor. getFactory then loads
 * the class named there by reflection, and getLog builds a log from the configured name.
 * PDFSignatureVerificationModuleFactory runs this with a null map in its static initializer, so
 * the chain alone picks the factory its getInstance uses.
 */
package iaik.server.modules.pdfverify;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.server.modules.cmsverify.ConfigurationException;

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
  protected static final String CONFIG_KEY_MODULE_FACTORY_CLASS = "PDFSignatureVerificationModuleFactoryClass";
  protected static final String DEFAULT_MODULE_FACTORY = "iaik.server.modules.pdfverify.SecurityLayerFactory";

  protected static final String CONFIG_KEY_LOG = "Log";
  protected static final String DEFAULT_LOG = "pdf_verify";

  protected static final String DEFAULT_CONFIGURATION_PROPERTIES = "iaik/server/modules/pdfverify/DefaultFactoryConfiguration.properties";

  protected Properties configuration_;

  /**
   *  Creates a new instance from the given configuration map.
   *
   *  @param configuration the configuration for the factory
   */
  public DefaultFactoryConfiguration(Map configuration)
  {
    Properties configurationProperties = new Properties();
    // These two keys always have a value at the bottom of the chain, so getProperty on
    // configuration_ never returns null for them.
    configurationProperties.put(CONFIG_KEY_MODULE_FACTORY_CLASS, DEFAULT_MODULE_FACTORY);
    configurationProperties.put(CONFIG_KEY_LOG, DEFAULT_LOG);

    URL propertyURL = getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES);
    if (propertyURL != null)
    {
      // The file is loaded into a separate object that is adopted only after the load succeeds. If
      // reading fails partway, every entry read so far is dropped and the hardcoded layer is kept.
      Properties configuredDefaultProperties = new Properties(configurationProperties);
      try (InputStream propertyInputStream = propertyURL.openStream())
      {
        configuredDefaultProperties.load(propertyInputStream);
        configurationProperties = configuredDefaultProperties;
      }
      catch (IOException ex)
      {
        // ignore, we already have defaults
      }
    }

    // Properties.getProperty falls back down the chain when a value is not a String, so such a map
    // entry yields the file or hardcoded value instead.
    Properties providedDefaultProperties = new Properties(configurationProperties);
    if (configuration != null)
    {
      providedDefaultProperties.putAll(configuration);
    }
    configuration_ = providedDefaultProperties;
  }

  public Factory getFactory()
  {
    String moduleFactoryClassName = configuration_.getProperty(CONFIG_KEY_MODULE_FACTORY_CLASS);
    try
    {
      Class moduleFactoryClass = Class.forName(moduleFactoryClassName);
      PDFSignatureVerificationModuleFactory moduleFactory =
          (PDFSignatureVerificationModuleFactory) moduleFactoryClass.getDeclaredConstructor().newInstance();
      // The log is set here because SecurityLayerFactory hands its log_ to each module it creates.
      moduleFactory.setLog(getLog());
      return moduleFactory;
    }
    catch (Throwable ex)
    {
      // Every failure ends here, including a missing class, a class that is not a
      // PDFSignatureVerificationModuleFactory, and one without a no-argument constructor.
      throw new ConfigurationException("Error loading the configured verification module factory class: " +
                                            moduleFactoryClassName, ex, getClass().getName() + ":1");
    }
  }

  public Log getLog()
  {
    return LogFactory.getLog(configuration_.getProperty(CONFIG_KEY_LOG));
  }
}
