/*
 * Configuration failure of the XML signature creation factory; passes reason, wrapped cause and
 * unique identifier to its superclass.
 */
package iaik.server.modules.xmlsign;

import iaik.server.modules.IAIKRuntimeException;

public class ConfigurationException extends IAIKRuntimeException {

  public ConfigurationException(String reason, Throwable wrapped, String uniqueIdentifier) {
    super(reason, wrapped, uniqueIdentifier);
  }
}
