package iaik.server.modules.xmlsign;

/**
 * This interface defines the configuration to be applied by a XMLSignatureCreationModuleFactory
 * instance.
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
