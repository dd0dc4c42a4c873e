package iaik.server.modules.cmsverify;

import iaik.server.modules.AdESFormVerificationResult;

/**
 * A result that is returned by the validation of the form of an CAdES message
 */
public interface CAdESFormVerificationResult extends AdESFormVerificationResult {
}
