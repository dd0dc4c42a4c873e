/*
 * Signals server configuration failures, passing reason, wrapped cause and identifier string
 * unchanged to its parent exception.
 */
package iaik.server;

import iaik.server.modules.IAIKException;

public class ConfigurationException
  extends IAIKException
{

public ConfigurationException (String reason,
                               Throwable wrapped,
                               String uniqueIdentifier) {
  super (reason, wrapped, uniqueIdentifier);
}



} // class ConfigurationException
