package iaik.server.modules.xmlverify;

/**
 * This interface declares a factory method for the XMLSignatureVerificationModuleFactory.
 */
public interface Factory
{
  /**
   *  Returns a new XMLSignatureVerificationModule instance.
   *
   *  @return a new XMLSignatureVerificationModule instance.
   */
  public XMLSignatureVerificationModule getModule();
}
