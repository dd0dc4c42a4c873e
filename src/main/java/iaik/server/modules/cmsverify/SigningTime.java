package iaik.server.modules.cmsverify;

import java.util.Date;

/**
 * Property exposing the decoded date of a signing-time attribute.
 */
public interface SigningTime extends Property {

	/**
	 * Get the signing time.
	 * @return Returns the signing time.
	 */
	public abstract Date getSigningTime();
}
