package iaik.server.modules.xmlsign;

import java.util.List;

/**
 * How one data object is signed: embedded or detached, its transformations and hash algorithm.
 */
public interface DataObjectTreatment {

  /**
   * @return whether the data object is embedded in a dsig:Object of the signature; otherwise it is
   *         referenced by its URI.
   */
  public boolean isIncludedInSignature();

  /**
   * @return whether the reference goes into the dsig:Manifest instead of SignedInfo.
   */
  public boolean isReferenceInManifest();

  /**
   * @return the Id of the dsig:Object of an embedded data object, or <code>null</code> to generate
   *         one.
   */
  public String getDsigDataObjectID();

  /**
   * @return the transformations ({@link iaik.server.modules.xml.Transformation}s or
   *         <code>javax.xml.crypto.dsig.Transform</code>s) of the reference.
   */
  public List getTransformationList();

  /**
   * @return the data objects the transformations refer to (e.g. style sheets), or
   *         <code>null</code>.
   */
  public List getTransformationSupplements();

  /**
   * @return the name of the hash algorithm (e.g. "SHA-256"), or <code>null</code> for the
   *         default.
   */
  public String getHashAlgorithmName();

  /**
   * @return the MIME type of the data after the transformations.
   */
  public String getFinalContentType();
}
