package iaik.server.modules.xmlverify;

import iaik.server.modules.xml.DataObjectFormat;

import java.util.List;

/**
 * A reference of a verified signature with the outcome of its hash check.
 */
public interface ReferenceData extends ReferenceInfo {

  /**
   * @return <code>true</code> if the hash calculated over the referenced data matches the hash
   *         value of the reference.
   */
  public boolean isHashValid();

  /**
   * @return the type URI of the reference, or <code>null</code>.
   */
  public String getReferenceType();

  /**
   * @return the transformations of the reference (iaik.server.modules.xml.Transformation).
   */
  public List getTransformationList();

  /**
   * @return the DataObjectFormat signed property linked to this reference, or <code>null</code>.
   */
  public DataObjectFormat getDataObjectFormat();
}
