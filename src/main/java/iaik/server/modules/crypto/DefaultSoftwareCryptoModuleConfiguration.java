package iaik.server.modules.crypto;

import java.security.Provider;
import java.util.Map;

/**
 * The default configuration of a {@link SoftwareCryptoModule}. The map may name, under the key
 * <code>"ProvidersToInstall"</code>, a comma separated list of JCA provider class names; without
 * it the module uses its default providers.
 *
 */
public class DefaultSoftwareCryptoModuleConfiguration implements SoftwareCryptoModuleConfiguration
{
  /**
   * The configuration key of the provider class names.
   */
  protected static final String CONFIG_KEY_PROVIDERS = "ProvidersToInstall";

  /**
   * The configured providers, or <code>null</code>.
   */
  protected Provider[] providers_;

  /**
   * Creates a configuration from the given map.
   *
   * @param configuration the map, may be <code>null</code> for the defaults.
   * @exception ConfigurationException if a provider class cannot be instantiated.
   */
  public DefaultSoftwareCryptoModuleConfiguration(Map configuration)
  {
    Object providerNames = (configuration != null) ? configuration.get(CONFIG_KEY_PROVIDERS) : null;
    if (providerNames instanceof String) {
      String[] classNames = ((String) providerNames).split(",");
      providers_ = new Provider[classNames.length];
      for (int i = 0; i < classNames.length; i++) {
        try {
          providers_[i] = (Provider) Class.forName(classNames[i].trim()).getDeclaredConstructor().newInstance();
        }
        catch (Exception ex) {
          throw new ConfigurationException("Cannot instantiate crypto provider: " + classNames[i], ex, getClass().getName() + ":1");
        }
      }
    }
  }

  /**
   * Returns the configured providers.
   *
   * @return the providers, or <code>null</code> if none are configured.
   */
  public Provider[] getProvidersToInstall()
  {
    return providers_;
  }

}
