package iaik.server.modules.cmssign;

/**
 * Default implementation of a CMSSignatureCreationModuleFactory.
 */
public class SecurityLayerFactory extends CMSSignatureCreationModuleFactory {

  // //
  // Class CMSSignatureCreationModuleFactory
  // ///////////////

  /**
   * Protected (default) constructor.
   */
  protected SecurityLayerFactory() {
  }

  /**
   * Creates a new SecurityLayerCreationModule using this factory's Log and
   * TransactionId.
   * 
   * @return CMSSignatureCreationModule
   */
  public CMSSignatureCreationModule getModule() {
    // Each call builds a new module that shares this factory's log and transaction id. A
    // transaction id set later by createSignature stays within that module.
    SecurityLayerCreationModule creationModule = new SecurityLayerCreationModule(
        log_, 
        transactionId_);
    return creationModule;
  }

}
