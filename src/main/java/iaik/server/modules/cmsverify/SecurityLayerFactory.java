package iaik.server.modules.cmsverify;

/**
 * Default implementation of a CMSSignatureVerificationModuleFactory.
 */
public class SecurityLayerFactory extends CMSSignatureVerificationModuleFactory {

  /**
   * Protected (default) constructor.
   */
  protected SecurityLayerFactory() {
  }

  /**
   * Creates a new SecurityLayerVerificationModule using this factory's Log.
   */
  public CMSSignatureVerificationModule getModule() {
    SecurityLayerVerificationModule verificationModule = new SecurityLayerVerificationModule();
    verificationModule.setLog(log_);
    return verificationModule;
  }
}
