/*
 * Adds a verification result to ManifestImplementation. The result stays null, meaning not
 * verified, until the setter is called.
 */
package iaik.server.modules.xmlverify;

import iaik.logging.Log;
import iaik.servertools.Constants;

/**
 * Plain manifest plus its verification result, which starts as null.
 */
class DsigManifestImplementation extends ManifestImplementation implements DsigManifest {

  protected Integer manifestVerificationResult_;

  /**
   * ManifestImplementation may throw ReferenceException, and it passes through unchanged.
   */
  protected DsigManifestImplementation(ReferenceInfo referringReferenceInfo,
      javax.xml.crypto.dsig.Manifest xsectManifest, Log log) throws ReferenceException {
    super(referringReferenceInfo, xsectManifest, log);
  }

  public Integer getManifestVerificationResult() {
    return manifestVerificationResult_;
  }

  /**
   * The value is stored as given, with no check that it is one of the DsigManifest codes.
   */
  protected void setManifestVerificationResult(Integer manifestVerificationResult) {
    manifestVerificationResult_ = manifestVerificationResult;
  }

  public String toString() {
    return super.toString() + Constants.LINE_SEPARATOR + "manifest verification result: "
        + manifestVerificationResult_ + Constants.LINE_SEPARATOR;
  }
}
