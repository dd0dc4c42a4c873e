package iaik.server.modules.crypto;

import java.security.Provider;

/**
 * Interface defining a configuration for an instance of class
 * {@link SoftwareCryptoModule}.
 *
 */
public interface SoftwareCryptoModuleConfiguration
    extends CryptoModuleConfiguration
{


/**
 * Returns the crypto providers to be installed (or at least tried before using the
 * next) by the configured crypto module implementation.
 *
 * @return
 *    The list of providers to be installed, or <code>null</code>.
 */
  Provider[] getProvidersToInstall();


}
