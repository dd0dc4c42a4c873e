// Stand-in for the older XML signature library (IXSIL, outside code): its init properties, here
// the default prefix of the XML-DSig namespace ("dsig:", as the own code writes signatures), and
// its debug log: off unless the system property iaik.ixsil.debug is "true", printed to System.err.
// Plain data in java.util.Properties.
package iaik.ixsil.init;

import java.io.PrintStream;
import java.util.Properties;

public class IXSILInit {
  private static final Properties properties_ = new Properties();
  static {
    properties_.setProperty("namespacePrefix.XMLSignature", "dsig:");
  }

  public static String getInitProperty(String name) {
    return properties_.getProperty(name);
  }

  public static boolean getPrintDebugLog() {
    return Boolean.getBoolean("iaik.ixsil.debug");
  }

  public static PrintStream getDebugLogPrintStream() {
    return System.err;
  }
}
