package iaik.server.modules.xmlsign;

/**
 * This interface declares a factory method for the XMLSignatureCreationModuleFactory.
 */
public interface Factory
{
  /**
   *  Returns a new XMLSignatureCreationModule instance.
   *
   *  @return a new XMLSignatureCreationModule instance.
   */
  public XMLSignatureCreationModule getModule();
}
