// Stand-in for the maker's logging library (outside code): the logging configuration a caller
// hands in, as java.util.logging properties.
package iaik.logging;

import java.util.Properties;

public class LoggerConfig {
  private final Properties properties_;

  public LoggerConfig(Properties properties) {
    properties_ = properties;
  }

  public Properties getProperties() {
    return properties_;
  }
}
