package iaik.server.modules.keys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/**
 * The default configuration used to customize a <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
 *
 */
class DefaultHardwareKeyModuleConfiguration implements HardwareKeyModuleConfiguration
{
  /**
   * The configuration key to address the module ID ofthe  <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_KEY_MODULE_ID = "KeyModuleID";
  
  /**
   * The default key module ID.
   */
  protected static final String DEFAULT_KEY_MODULE_ID = "DefaultHardwareKeyModule";
  
  /**
   * The configuration key to address the PKCS#11 module used by a <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_PKCS11_MODULE = "PKCS11Module";
  
  /**
   * The default PKCS#11 module.
   */
  protected static final String DEFAULT_PKCS11_MODULE = "cryptoki.dll";
  
  /**
   * The configuration key to address the slot ID of a <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_SLOT_ID = "SlotID";
  
  /**
   * The configuration key to address the Authentication data of a <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_AUTHENTICATION_DATA = "AuthenticationData";
  
  /**
   * The default authentication data.
   */
  protected static final String DEFAULT_AUTHENTICATION_DATA = "1234";
  
  /**
   * The default properties file.
   */
  protected static final String DEFAULT_CONFIGURATION_PROPERTIES = "iaik/server/modules/keys/DefaultHardwareKeyModuleConfiguration.properties";
  
  /**
   * The configuration properties of this configuration.
   */
  protected Properties configuration_;

  /**
   * Creates an instance of the default configuration.
   * This is equivalent to invoking the map-version of the
   * constructor with the map beeing <CODE>null</CODE>.
   */
  protected DefaultHardwareKeyModuleConfiguration()
  {
    this(null);
  }
  
  /**
   * The constructor creates a new
   * DefaultHardwareKeyModuleConfiguration instance configured with the given
   * <CODE>configuration</CODE>.
   * <BR/><BR/>
   * If <CODE>configuration</CODE> is <CODE>null</CODE>, the default configuration is used.
   * <BR/><BR/>
   * Otherwise the given configuration is overlaid over the default configuration
   * set. This means that key/value pairs of <CODE>configuration</CODE> are
   * added or replace default configuration data.
   *
   * @param    configuration a map containing the default configuration.
   */
  public DefaultHardwareKeyModuleConfiguration(Map configuration)
  {
    Properties configurationProperties;
    
    // First set up hardcoded defaults.
    Properties hardcodedDefaultProperties = new Properties();
    // These three keys always resolve to a value unless a later layer overrides them. SlotID has
    // no default.
    hardcodedDefaultProperties.put(CONFIG_KEY_KEY_MODULE_ID, DEFAULT_KEY_MODULE_ID);
    hardcodedDefaultProperties.put(CONFIG_KEY_PKCS11_MODULE, DEFAULT_PKCS11_MODULE);
    hardcodedDefaultProperties.put(CONFIG_KEY_AUTHENTICATION_DATA, DEFAULT_AUTHENTICATION_DATA);
    configurationProperties = hardcodedDefaultProperties;
    
    // Only IOException is caught. The null check below keeps a missing file from reaching
    // openStream.
    try
    {
      URL propertyURL = getClass().getClassLoader().getResource(DEFAULT_CONFIGURATION_PROPERTIES);
      // A missing default properties file leaves the hardcoded defaults in place.
      if(propertyURL != null)
      {
        InputStream propertyInputStream = propertyURL.openStream();
        
        // Now read properties.
        Properties configuredDefaultProperties = new Properties(configurationProperties);
        // The loaded file becomes a layer over the hardcoded defaults. getProperty looks in the
        // file first, then in the defaults.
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
    catch(IOException ex)
    {
      // Move on with hardcoded defaults.
    }
    
    // The given map forms the top layer and overrides file and hardcoded values key by key; keys
    // it lacks fall through. Example: a map holding only SlotID keeps the module ID
    // DefaultHardwareKeyModule.
    Properties providedDefaultProperties = new Properties(configurationProperties);
    if(configuration != null)
    {
      // getProperty ignores non-String values in the map and falls through to the lower layers.
      providedDefaultProperties.putAll(configuration);
    }
    
    configurationProperties = providedDefaultProperties;
    
    // Set up the final configuration product.
    configuration_ = configurationProperties;
  }

  /**
   * Returns the module ID of the
   * <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   * <BR/><BR/>
   * The default is <B><CODE>"DefaultHardwareKeyModule"</CODE></B>, if nothing else is
   * configured.
   *
   * @return    the module ID of the
   * <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  public String getModuleID()
  {
    // Each getter reads the layered properties on demand, so lookup order is map, then file, then
    // hardcoded defaults.
    return configuration_.getProperty(CONFIG_KEY_KEY_MODULE_ID);
  }
  
  /**
   * Returns the name of the module connected with this <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>
   * instance.
   * <BR/>
   * This should be the file name of the PKCS#11 device driver.
   * <BR/><BR/>
   * By default &quot;cryptoki.dll&quot; is used.
   *
   * @return    the name of the PKCS#11 module.
   */
  public String getModuleName()
  {
    return configuration_.getProperty(CONFIG_KEY_PKCS11_MODULE);
  }
  
  /**
   * Returns the slot ID of the slot to be used with the <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   * <BR/><BR/>
   * Returns <CODE>null</CODE> if no slot ID is configured.
   *
   * @return    the slot ID of the slot to be used.
   */
  public String getSlotID()
  {
    return configuration_.getProperty(CONFIG_KEY_SLOT_ID);
  }
  
  /**
   * Returns the authentication data (can be <CODE>null</CODE> or <CODE>""</CODE>)
   * of the <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   * <BR/><BR/>
   * By default <B>"1234"</B> is used.
   *
   * @return    the authentication data of the <A HREF="iaik.server.modules.keys.HardwareKeyModule.html"><CODE>HardwareKeyModule</CODE></A>.
   */
  public char[] getUserPIN()
  {
    String authenticationDataString = configuration_.getProperty(CONFIG_KEY_AUTHENTICATION_DATA);
    // A new char array is built from the stored String on every call; a missing value gives null.
    char[] authenticationData = (authenticationDataString != null) ? authenticationDataString.toCharArray() : null;
    return authenticationData;
  }

}
