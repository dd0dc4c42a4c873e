/*
 * Marker subtype of AdESVerificationResult that adds no members of its own.
 */
package iaik.server.modules;

public interface AdESPropertyVerificationResult extends
    AdESVerificationResult {

}
