package iaik.server.modules.xml;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.net.URL;

/**
 * Decides whether external URLs may be resolved: a global switch.
 */
public class ExternalReferenceChecker {

	/** whether external URLs may be resolved at all. */
	protected static boolean permitExternalURLs_ = false;

	/**
	 * sets whether external URLs may be resolved.
	 */
	public static void setPermitExternalURLs(boolean permitExternalURLs) {
		permitExternalURLs_ = permitExternalURLs;
	}

	/**
	 * @return whether external URLs may be resolved.
	 */
	public static boolean permitExternalURLs() {
		return permitExternalURLs_;
	}

	/**
	 * checks whether the given URL may be resolved.
	 * 
	 * @param url
	 *           the URL to check.
	 * @param log
	 *           the log to be used, or <code>null</code>.
	 * @param transactionId
	 *           the transaction id for the log.
	 * @return <code>false</code> if external URLs are not permitted.
	 */
	public static boolean isUrlPermitted(URL url, Log log, TransactionId transactionId) {
		return permitExternalURLs_;
	}
}
