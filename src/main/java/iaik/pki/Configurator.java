package iaik.pki;

import iaik.logging.TransactionId;
import iaik.security.provider.StandInProvider;

import java.security.Security;

/**
 * Static configuration of the PKI module and of what it shares with the other modules,
 * among them the JCA providers "IAIK" and "IAIK ECCelerate" that the crypto module asks for by
 * name.
 *
 */
public class Configurator
{
  /**
   * The name of the core JCA provider.
   */
  protected static final String IAIK_PROVIDER_NAME = "IAIK";

  /**
   * The name of the elliptic curve JCA provider.
   */
  protected static final String ECCELERATE_PROVIDER_NAME = "IAIK ECCelerate";

  /**
   * Tells whether the core and the elliptic curve providers are installed.
   *
   * @return <code>true</code> if both are installed.
   */
  public static boolean areIAIKProvidersInstalled()
  {
    return (Security.getProvider(IAIK_PROVIDER_NAME) != null) && isEccelerateInstalled();
  }

  /**
   * Installs the core and the elliptic curve providers at the end of the provider list,
   * each unless one of that name is installed already.
   *
   * @param transactionId the transaction ID, may be <code>null</code>.
   */
  public static synchronized void installIaikProviders(TransactionId transactionId)
  {
    if (Security.getProvider(IAIK_PROVIDER_NAME) == null) {
      Security.addProvider(new StandInProvider(IAIK_PROVIDER_NAME));
    }
    if (!isEccelerateInstalled()) {
      Security.addProvider(new StandInProvider(ECCELERATE_PROVIDER_NAME));
    }
  }

  /**
   * Tells whether the elliptic curve provider is installed.
   *
   * @return <code>true</code> if it is installed.
   */
  public static boolean isEccelerateInstalled()
  {
    return Security.getProvider(ECCELERATE_PROVIDER_NAME) != null;
  }

  /**
   * Tells whether the running Java is version 5 or higher.
   *
   * @return <code>true</code> if it is.
   */
  public static boolean isJava5OrHiger()
  {
    return Runtime.version().feature() >= 5;
  }

}
