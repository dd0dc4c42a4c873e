package iaik.pki;

import iaik.logging.LogFactory;
import iaik.logging.LoggerConfig;
import iaik.logging.TransactionId;
import iaik.security.provider.StandInProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Security;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.LogManager;

/**
 * Static configuration of the PKI module: the common initialization (logging, providers, ldap
 * URL handler), the PKI properties, a global set of name/value pairs read by the PKI classes (for
 * example cache sizes), and the JCA providers "IAIK" and "IAIK ECCelerate" that the crypto module
 * asks for by name.
 */
public class Configurator {

  /**
   * The PKI properties.
   */
  protected static Properties pkiProperties_ = new Properties();

  /**
   * Initializes what all modules share: the logging, configured from the given logger
   * configuration, the JCA providers and the ldap URL handler.
   *
   * @param loggerConfig the logging configuration, may be null to keep the current one
   * @param tid the transaction id for logging
   * @throws PKIException if the logging cannot be configured
   */
  public static void initCommon(LoggerConfig loggerConfig, TransactionId tid)
      throws PKIException {
    if (loggerConfig != null && loggerConfig.getProperties() != null) {
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        loggerConfig.getProperties().store(out, null);
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(out.toByteArray()));
      } catch (IOException e) {
        throw new PKIException("Cannot configure logging", e, Configurator.class.getName() + ":1");
      }
    }
    installIaikProviders(tid);
    // Makes new URL("ldap://...") use iaik.pki.ldap.Handler: adds its package to the protocol
    // handler packages, keeping those already set.
    String handlers = System.getProperty(iaik.server.Configurator.PROTOCOL_HANDLER_PROPERTY_NAME, "");
    if (!Arrays.asList(handlers.split("\\" + iaik.server.Configurator.PIPE_CHAR))
        .contains(iaik.server.Configurator.LDAP_PROTOCOL_HANDLER)) {
      System.setProperty(iaik.server.Configurator.PROTOCOL_HANDLER_PROPERTY_NAME,
          handlers.length() == 0 ? iaik.server.Configurator.LDAP_PROTOCOL_HANDLER
              : handlers + iaik.server.Configurator.PIPE_CHAR
                  + iaik.server.Configurator.LDAP_PROTOCOL_HANDLER);
    }
    LogFactory.getLog("pki").debug(tid, "PKI module initialized", null);
  }

  /**
   * Sets a PKI property.
   *
   * @param key the name of the property
   * @param value the value of the property
   */
  public static void setPKIProperty(String key, String value) {
    pkiProperties_.setProperty(key, value);
  }

  /**
   * Returns a PKI property as int.
   *
   * @param key the name of the property
   * @param defaultValue the value returned if the property is not set or no int
   * @return the value of the property or the default value
   */
  public static int getPKIPropertyAsInt(String key, int defaultValue) {
    String value = pkiProperties_.getProperty(key);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Returns a PKI property as long.
   *
   * @param key the name of the property
   * @param defaultValue the value returned if the property is not set or no long
   * @return the value of the property or the default value
   */
  public static long getPKIPropertyAsLong(String key, long defaultValue) {
    String value = pkiProperties_.getProperty(key);
    if (value == null) {
      return defaultValue;
    }
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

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
  public static boolean areIAIKProvidersInstalled() {
    return (Security.getProvider(IAIK_PROVIDER_NAME) != null) && isEccelerateInstalled();
  }

  /**
   * Installs the core and the elliptic curve providers at the end of the provider list,
   * each unless one of that name is installed already.
   *
   * @param transactionId the transaction ID, may be <code>null</code>.
   */
  public static synchronized void installIaikProviders(TransactionId transactionId) {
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
  public static boolean isEccelerateInstalled() {
    return Security.getProvider(ECCELERATE_PROVIDER_NAME) != null;
  }

  /**
   * Tells whether the running Java is version 5 or higher.
   *
   * @return <code>true</code> if it is.
   */
  public static boolean isJava5OrHiger() {
    return Runtime.version().feature() >= 5;
  }
}
