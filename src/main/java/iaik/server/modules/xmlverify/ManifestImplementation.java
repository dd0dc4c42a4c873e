/*
 * Wraps each reference of an XML signature manifest in a ReferenceDataImplementation, numbered
 * from 1 in list order. It remembers the reference that pointed at the manifest and prints both
 * for logging.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.servertools.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.dsig.Reference;

/**
 * A manifest with the references it holds. Without a manifest (null) the list of references is
 * empty.
 */
class ManifestImplementation implements Manifest {

  /** The reference referring to this manifest, or null. */
  protected ReferenceInfo referringReferenceInfo_;

  protected List referenceDataList_;

  protected ManifestImplementation(ReferenceInfo referringReferenceInfo,
      javax.xml.crypto.dsig.Manifest xsectManifest, Log log) throws ReferenceException {
    referringReferenceInfo_ = referringReferenceInfo;
    referenceDataList_ = new ArrayList();
    if (xsectManifest != null) {
      // Numbering starts at 1 to match the reference positions shown in
      // ReferenceDataImplementation's messages.
      int i = 1;
      Iterator referenceIterator = xsectManifest.getReferences().iterator();
      while (referenceIterator.hasNext()) {
        referenceDataList_.add(
            new ReferenceDataImplementation((Reference) referenceIterator.next(), i++, log));
      }
    }
  }

  public List getReferenceDataList() {
    // Returns the live list, not a copy, so a caller's changes show in this manifest.
    return referenceDataList_;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer(256);
    buffer.append("referring reference: ");
    // Prints "null" when no referring reference is known.
    buffer.append(referringReferenceInfo_ == null ? null : referringReferenceInfo_.getURI());
    buffer.append(Constants.LINE_SEPARATOR);
    buffer.append(referenceDataList_.size());
    buffer.append(" references: ");
    Utility.appendList(buffer, referenceDataList_);
    return buffer.toString();
  }
}
