package iaik.server.modules.keys;

import java.util.Map;
import java.util.Properties;

/**
 * The default configuration used to customize a <A HREF="iaik.server.modules.keys.SoftwareKeyModule.html"><CODE>SoftwareKeyModule</CODE></A>.
 * The given map is laid over the defaults key by key.
 *
 */
class DefaultSoftwareKeyModuleConfiguration implements SoftwareKeyModuleConfiguration
{
  /**
   * The configuration key to address the module ID of the <A HREF="iaik.server.modules.keys.SoftwareKeyModule.html"><CODE>SoftwareKeyModule</CODE></A>.
   */
  protected static final String CONFIG_KEY_KEY_MODULE_ID = "KeyModuleID";

  /**
   * The default key module ID.
   */
  protected static final String DEFAULT_KEY_MODULE_ID = "DefaultSoftwareKeyModule";

  /**
   * The configuration key to address the key store file.
   */
  protected static final String CONFIG_KEY_KEY_STORE = "KeyStore";

  /**
   * The configuration key to address the key store type.
   */
  protected static final String CONFIG_KEY_KEY_STORE_TYPE = "KeyStoreType";

  /**
   * The default key store type.
   */
  protected static final String DEFAULT_KEY_STORE_TYPE = "PKCS12";

  /**
   * The configuration key to address the key store password.
   */
  protected static final String CONFIG_KEY_AUTHENTICATION_DATA = "AuthenticationData";

  /**
   * The configuration properties of this configuration.
   */
  protected Properties configuration_;

  /**
   * Creates a configuration; key/value pairs of <CODE>configuration</CODE> are added to or
   * replace the defaults. The key store file has no default.
   *
   * @param    configuration a map with the configuration, may be <CODE>null</CODE>.
   */
  public DefaultSoftwareKeyModuleConfiguration(Map configuration)
  {
    Properties hardcodedDefaultProperties = new Properties();
    hardcodedDefaultProperties.put(CONFIG_KEY_KEY_MODULE_ID, DEFAULT_KEY_MODULE_ID);
    hardcodedDefaultProperties.put(CONFIG_KEY_KEY_STORE_TYPE, DEFAULT_KEY_STORE_TYPE);

    configuration_ = new Properties(hardcodedDefaultProperties);
    if (configuration != null) {
      configuration_.putAll(configuration);
    }
  }

  /**
   * Returns the module ID; <B><CODE>"DefaultSoftwareKeyModule"</CODE></B> if nothing else is configured.
   */
  public String getModuleID()
  {
    return configuration_.getProperty(CONFIG_KEY_KEY_MODULE_ID);
  }

  /**
   * Returns the key store file; <CODE>null</CODE> if none is configured.
   */
  public String getKeyStoreLocation()
  {
    return configuration_.getProperty(CONFIG_KEY_KEY_STORE);
  }

  /**
   * Returns the key store type; <B><CODE>"PKCS12"</CODE></B> if nothing else is configured.
   */
  public String getKeyStoreType()
  {
    return configuration_.getProperty(CONFIG_KEY_KEY_STORE_TYPE);
  }

  /**
   * Returns the key store password (<CODE>AuthenticationData</CODE>), or <CODE>null</CODE>.
   */
  public char[] getKeyStorePassword()
  {
    String authenticationDataString = configuration_.getProperty(CONFIG_KEY_AUTHENTICATION_DATA);
    return (authenticationDataString != null) ? authenticationDataString.toCharArray() : null;
  }

}
