package iaik.server.modules.keys;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The default configuration used to customize an instance of a
 * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
 *
 */
class DefaultCompositeKeyModuleConfiguration implements CompositeKeyModuleConfiguration
{
  /**
   * The configuration key to address the module ID ofthe  <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_KEY_MODULE_ID = "KeyModuleID";

  /**
   * The default key module ID.
   */
  protected static final String DEFAULT_KEY_MODULE_ID = "DefaultCompositeKeyModule";

  /**
   * The configuration key to address the type of a
   * <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>
   * inside of a 
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_MODULE_TYPE = "ModuleType";
  
  /**
   * The configuration key to address the properties of a
   * <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>
   * inside of a 
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_MODULE_PROPERTIES = "ModuleProperties";
  
  /**
   * The default properties file.
   */
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES = "iaik/server/modules/keys/DefaultCompositeKeyModuleConfiguration.properties";
  
  /**
   * The module type of a <A HREF="iaik.server.modules.keys.SoftwareKeyModule.html"><CODE>SoftwareKeyModule</CODE></A>.
   */
  protected static final String MODULE_TYPE_SOFTWARE = "SoftwareKeyModule";
  
  /**
   * The module type of a <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  protected static final String MODULE_TYPE_HARDWARE = "HardwareKeyModule";
  
  /**
   * The module ID of the
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  protected String moduleID_;
  
  /**
   * The configuration objects of the
   * <A HREF="iaik.server.modules.keys.KeyModule.html"><CODE>KeyModule</CODE></A>s
   * inside of a 
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  protected List moduleConfigurations_;
  
  /**
   * Creates an instance of the default configuration.
   * This is equivalent to invoking the map-version of the
   * constructor with the map beeing <CODE>null</CODE>.
   */
  protected DefaultCompositeKeyModuleConfiguration()
  {
    this(null);
  }
  
  /**
   * The constructor creates a new
   * DefaultCompositeKeyModuleConfiguration instance configured with the given
   * <CODE>configuration</CODE>.
   * <BR/><BR/>
   * If <CODE>configuration</CODE> is <CODE>null</CODE>, the default configuration is used.
   * <BR/><BR/>
   * Otherwise the given configuration is used as a whole instead of the default
   * configuration.
   * <BR/><BR/>
   * If there is no default configuration, i.e. if initially loading the default configuration
   * file fails, a hardcoded configuration setting up a software and a hardware key module will be used.
   *
   * @param    configuration a map containing the configuration.
   */
  public DefaultCompositeKeyModuleConfiguration(Map configuration)
  {
    Properties configurationProperties;
    // A given map replaces the default file entirely. Keys it lacks are not filled from the file,
    // and a map without ModuleType.1 yields no child modules.
    if(configuration != null)
    {
      // A configuration is provided.
      // No default configuration is used, the given configuration is used as whole.
      configurationProperties = new Properties();
      // Properties.getProperty returns null for non-String values, so such map entries count as
      // absent.
      configurationProperties.putAll(configuration);
    }
    else
    {
      // No configuration at all is provided.
      try
      {
        // A missing resource makes getResource return null. The resulting NullPointerException is
        // caught below just like a read failure.
        URL propertyURL = getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES);
        InputStream propertyInputStream = propertyURL.openStream();
        
        // Now read properties.
        Properties configuredDefaultProperties = new Properties();
        try
        {
          configuredDefaultProperties.load(propertyInputStream);
        }
        finally
        {
          try
          {
            propertyInputStream.close();
          }
          catch(IOException closeEx)
          {
          }
        }
        configurationProperties = configuredDefaultProperties;
      }
      catch(Throwable ex)
      {
        // Reading default configuration failed.
        Properties hardcodedDefaultProperties = new Properties();
        // This fallback has no ModuleProperties entries, so both children get a null properties
        // object.
        hardcodedDefaultProperties.put(CONFIG_KEY_KEY_MODULE_ID, DEFAULT_KEY_MODULE_ID);
        hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_TYPE + ".1", MODULE_TYPE_SOFTWARE);
        hardcodedDefaultProperties.put(CONFIG_KEY_MODULE_TYPE + ".2", MODULE_TYPE_HARDWARE);
        configurationProperties = hardcodedDefaultProperties;
      }
    }
    
    // A configuration without KeyModuleID falls back to DefaultCompositeKeyModule.
    moduleID_ = configurationProperties.getProperty(CONFIG_KEY_KEY_MODULE_ID, DEFAULT_KEY_MODULE_ID);
    
    moduleConfigurations_ = new LinkedList();
    
    // Let's read all configured modules.
    String moduleType, modulePropertiesName;
    Properties moduleProperties;
    KeyModuleConfiguration moduleConfiguration;
    // Child entries are numbered from 1 and must be contiguous. With ModuleType.1 and ModuleType.3
    // but no ModuleType.2, only the first is read.
    for(int i=1; true; i++)
    {
      moduleType = configurationProperties.getProperty(CONFIG_KEY_MODULE_TYPE + "." + i);
      if(moduleType == null)
      {
        // There does no i-th key module exist.
        break;
      }
      // This may be null, in which case getProperties returns null.
      modulePropertiesName = configurationProperties.getProperty(CONFIG_KEY_MODULE_PROPERTIES + "." + i);
      
      // The comparison is case sensitive. An unknown type is skipped without a message but does
      // not end the numbering.
      if(moduleType.equals(MODULE_TYPE_SOFTWARE))
      {
        // Software key module.
        moduleProperties = getProperties(modulePropertiesName);
        // A null moduleProperties is passed on as is.
        moduleConfiguration = new DefaultSoftwareKeyModuleConfiguration(moduleProperties);
        moduleConfigurations_.add(moduleConfiguration);
      }
      else if(moduleType.equals(MODULE_TYPE_HARDWARE))
      {
        // Hardware key module.
        moduleProperties = getProperties(modulePropertiesName);
        // With null properties the hardware configuration uses only its file and hardcoded
        // defaults.
        moduleConfiguration = new DefaultHardwareKeyModuleConfiguration(moduleProperties);
        moduleConfigurations_.add(moduleConfiguration);
      }
    }
  }

  /**
   * Returns the module ID of the
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   * <BR/><BR/>
   * The default is <B><CODE>"DefaultCompositeKeyModule"</CODE></B>, if nothing else is
   * configured.
   *
   * @return    the module ID of the
   * <A HREF="iaik.server.modules.keys.CompositeKeyModule.html"><CODE>CompositeKeyModule</CODE></A>.
   */
  public String getModuleID()
  {
    return moduleID_;
  }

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
  public List getModuleConfigurations()
  {
    return moduleConfigurations_;
  }

  /**
   * Returns a <CODE>Properties</CODE> object loaded from the given <CODE>propertiesName</CODE>.
   * <BR/><BR/>
   * The properties are first tried to be loaded from <CODE>propertiesName</CODE> directly,
   * and if this fails from the class path.
   *
   * @param    propertiesName the properties file.
   * 
   * @return the <CODE>Properties</CODE> object loaded from the given <CODE>propertiesName</CODE>,
   *            or <CODE>null</CODE> if no name is given or loading fails.
   */
  protected Properties getProperties(String propertiesName)
  {
    Properties properties;
    // The name is tried as a file path first, then as a class path resource.
    if(propertiesName != null)
    {
      properties = new Properties();
      try
      {
        FileInputStream inputStream = new FileInputStream(propertiesName);
        try
        {
          properties.load(inputStream);
        }
        finally
        {
          try
          {
            inputStream.close();
          }
          catch(IOException closeEx)
          {
          }
        }
      }
      catch(IOException ex)
      {
        try
        {
          // A missing resource gives a null URL. The NullPointerException lands in the catch below
          // and yields null.
          URL propertyURL = getClass().getClassLoader().getResource(propertiesName);
          InputStream propertyInputStream = propertyURL.openStream();
          // A fresh object discards whatever the failed file read had already loaded.
          properties = new Properties();
          try
          {
            properties.load(propertyInputStream);
          }
          finally
          {
            try
            {
              propertyInputStream.close();
            }
            catch(IOException closeEx)
            {
            }
          }
        }
        catch(Throwable ex2)
        {
          // The failure is not reported, so the caller sees the same null as for an unconfigured
          // name.
          properties = null;
        }
      }
    }
    else
    {
      properties = null;
    }
    return properties;
  }

}
