package iaik.server.modules.xmlverify;

/**
 * The URI and the hash algorithm of a reference (in SignedInfo or in a manifest).
 */
public interface ReferenceInfo {

  /**
   * @return the URI of the reference, or <code>null</code> if it has none.
   */
  public String getURI();

  /**
   * @return the name of the hash algorithm of the reference.
   */
  public String getHashAlgorithmName();
}
