/*
 * Marker interface for the XAdES form of AdESFormVerificationResult; it adds no methods.
 */
package iaik.server.modules.xmlverify;

import iaik.server.modules.AdESFormVerificationResult;

public interface XAdESFormVerificationResult extends AdESFormVerificationResult {
}
