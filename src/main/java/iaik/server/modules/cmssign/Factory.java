package iaik.server.modules.cmssign;

/**
 * This interface declares a factory method for the CMSSignatureCreationModuleFactory.
 */

public interface Factory
{
  /**
   *  Returns a new CMSSignatureCreationModule instance.
   *
   *  @return a new CMSSignatureCreationModule instance.
   */

  public CMSSignatureCreationModule getModule();
}
