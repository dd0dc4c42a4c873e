package iaik.server.modules.xmlsign;

/**
 * Default implementation of a XMLSignatureCreationModuleFactory.
 */
public class SecurityLayerFactory extends XMLSignatureCreationModuleFactory {

  /**
   * Protected (default) constructor.
   */
  protected SecurityLayerFactory() {
  }

  /**
   * Creates a new SecurityLayerCreationModule using this factory's Log and TransactionId.
   * 
   * @return XMLSignatureCreationModule
   */
  public XMLSignatureCreationModule getModule() {
    return new SecurityLayerCreationModule(log_, transactionId_);
  }
}
