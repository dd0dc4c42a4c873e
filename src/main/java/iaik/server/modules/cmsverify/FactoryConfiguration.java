package iaik.server.modules.cmsverify;

/**
 * This interface defines the configuration to be applied by a
 * CMSSignatureVerificationModuleFactory instance.
 */
public interface FactoryConfiguration
{
  /**
   *  Returns the factory to be configured for this configuration object.
   */
  public Factory getFactory();
}
