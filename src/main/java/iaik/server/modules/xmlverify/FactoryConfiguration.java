package iaik.server.modules.xmlverify;

/**
 * This interface defines the configuration to be applied by a
 * XMLSignatureVerificationModuleFactory instance.
 */
public interface FactoryConfiguration
{
  /**
   *  Returns the factory to be configured for this configuration object.
   *
   *  @return  the factory to be configured for this configuration object.
   */
  public Factory getFactory();
}
