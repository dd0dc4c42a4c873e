package iaik.server.modules.xmlverify;

/**
 * An XML-DSig Manifest of a signature with the outcome of checking its references.
 */
public interface DsigManifest extends Manifest {

  /** The hashes of the references were not (all) calculated. */
  public static final Integer CODE_REFERENCE_HASH_UNAVAILABLE = new Integer(-1);

  /** Every reference hash is valid. */
  public static final Integer CODE_MANIFEST_VALID = new Integer(0);

  /** At least one reference hash is invalid. */
  public static final Integer CODE_REFERENCE_HASH_INVALID = new Integer(3);

  /**
   * @return one of the codes above, or <code>null</code> if the manifest has not been verified.
   */
  public Integer getManifestVerificationResult();
}
