package iaik.server.modules.xmlverify;

import java.util.List;

/**
 * A manifest of a verified signature.
 */
public interface Manifest {

  /**
   * @return the references of the manifest (ReferenceData), in document order.
   */
  public List getReferenceDataList();
}
