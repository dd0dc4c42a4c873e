package iaik.server.modules.cmsverify;

import iaik.server.modules.AdESPropertyVerificationResult;

/**
 * 
 * Result for a property verification
 */
public interface CAdESPropertyVerificationResult extends
    AdESPropertyVerificationResult {

}
