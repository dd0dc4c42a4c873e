// Stand-in for the older XML signature library (IXSIL, outside code): its init properties, here
// the default prefix of the XML-DSig namespace ("dsig:", as the own code writes signatures).
package iaik.ixsil.init;

import java.util.Properties;

public class IXSILInit {
  private static final Properties properties_ = new Properties();
  static {
    properties_.setProperty("namespacePrefix.XMLSignature", "dsig:");
  }

  public static String getInitProperty(String name) {
    return properties_.getProperty(name);
  }
}
