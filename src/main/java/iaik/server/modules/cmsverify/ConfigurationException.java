package iaik.server.modules.cmsverify;

import iaik.server.modules.IAIKRuntimeException;

/**
 * Unchecked: a configured class or module (such as the PKI module) could not be obtained.
 */
public class ConfigurationException extends IAIKRuntimeException {

  public ConfigurationException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
