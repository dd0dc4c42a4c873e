package iaik.pki.pathconstruction;

/**
 * Creates CertPathConstructors.
 */
public class CertPathConstructorFactory {

  /**
   * Returns a CertPathConstructor.
   *
   * @return the CertPathConstructor
   */
  public static CertPathConstructor getCertPathConstructor() {
    return new CertPathConstructorImpl();
  }
}
