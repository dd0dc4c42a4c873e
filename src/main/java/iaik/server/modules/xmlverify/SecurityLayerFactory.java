package iaik.server.modules.xmlverify;

/**
 * Default implementation of a XMLSignatureVerificationModuleFactory.
 */
public class SecurityLayerFactory extends XMLSignatureVerificationModuleFactory {

  /**
   * Protected (default) constructor.
   */
  protected SecurityLayerFactory() {
  }

  /**
   * Creates a new SecurityLayerVerificationModule using this factory's Log. A new module is made
   * for every call, since a module keeps state of the signature it verifies.
   *
   * @return XMLSignatureVerificationModule
   */
  public XMLSignatureVerificationModule getModule() {
    SecurityLayerVerificationModule module = new SecurityLayerVerificationModule();
    module.setLog(log_);
    return module;
  }
}
