package iaik.server.modules.crypto;

/**
 * Marker interface of the configurations of {@link CryptoModule}s, handed to a
 * {@link CryptoModuleFactory}.
 *
 */
public interface CryptoModuleConfiguration
{
}
