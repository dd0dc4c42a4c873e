/*
 * Marker interface for the XAdES form of AdESPropertyVerificationResult; it adds no methods.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.AdESPropertyVerificationResult;

public interface XAdESPropertyVerificationResult extends AdESPropertyVerificationResult {
}
