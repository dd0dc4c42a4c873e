package iaik.server.modules.cmsverify;

/**
 * This interface declares a factory method for the CMSSignatureVerificationModuleFactory.
 */
public interface Factory
{
  /**
   *  Returns a new CMSSignatureVerificationModule instance.
   */
  public CMSSignatureVerificationModule getModule();
}
