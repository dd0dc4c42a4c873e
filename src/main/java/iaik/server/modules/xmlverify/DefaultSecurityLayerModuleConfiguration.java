package iaik.server.modules.xmlverify;

/**
 * The default configuration of the SecurityLayerVerificationModule. It holds no settings.
 */
class DefaultSecurityLayerModuleConfiguration implements SecurityLayerModuleConfiguration
{
  /**
   * Creates a new default instance. DefaultFactoryConfiguration makes it by reflection.
   */
  protected DefaultSecurityLayerModuleConfiguration()
  {
  }
}
