/*
 * Keeps one process-wide concrete Factory in a static field. The field is set when the class
 * loads, from a DefaultFactoryConfiguration built with null, and configure can replace it.
 * getInstance asks whichever factory is current for a module. Subclasses implement getModule and
 * carry a module configuration and a log.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;

public abstract class XMLSignatureVerificationModuleFactory implements Factory {

  protected static Factory concreteFactory_;

  static {
    FactoryConfiguration configuration = new DefaultFactoryConfiguration(null);
    concreteFactory_ = configuration.getFactory();
  }

  /**
   * Replaces the factory used by every later getInstance call; a null configuration falls back to
   * the same default that the static initializer builds.
   */
  public static void configure(FactoryConfiguration configuration)
      throws ConfigurationException {
    if (configuration == null) {
      configuration = new DefaultFactoryConfiguration(null);
    }
    concreteFactory_ = configuration.getFactory();
  }

  public static XMLSignatureVerificationModule getInstance() {
    return concreteFactory_.getModule();
  }

  protected ModuleConfiguration configuration_;

  protected Log log_;

  protected XMLSignatureVerificationModuleFactory() {
  }

  public abstract XMLSignatureVerificationModule getModule();

  protected ModuleConfiguration getConfiguration() {
    return this.configuration_;
  }

  /**
   * Rejects null, unlike setLog, which stores null as given.
   */
  protected void setConfiguration(ModuleConfiguration configuration) {
    if (configuration == null) {
      throw new NullPointerException(
          "Argument \"configuration\" must not be null.");
    }
    this.configuration_ = configuration;
  }

  protected Log getLog() {
    return this.log_;
  }

  protected void setLog(Log log) {
    this.log_ = log;
  }
}
