package iaik.server.modules.xml;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Decides whether external URLs may be resolved: a global switch and a black list of addresses.
 */
public class ExternalReferenceChecker {

	/** whether external URLs may be resolved at all. */
	protected static boolean permitExternalURLs_ = false;
	/** the black listed addresses ({@link BlackListEntry}s). */
	protected static List blackList_ = new ArrayList();

	/**
	 * sets whether external URLs may be resolved.
	 */
	public static void setPermitExternalURLs(boolean permitExternalURLs) {
		permitExternalURLs_ = permitExternalURLs;
	}

	/**
	 * sets the black listed addresses.
	 * 
	 * @param blackList
	 *           a list of {@link BlackListEntry}s.
	 */
	public static void setBlackList(List blackList) {
		blackList_ = (blackList == null) ? new ArrayList() : blackList;
	}

	/**
	 * @return whether external URLs may be resolved.
	 */
	public static boolean permitExternalURLs() {
		return permitExternalURLs_;
	}

	/**
	 * checks the address of the given URL against the black list.
	 * 
	 * @param url
	 *           the URL to check.
	 * @param log
	 *           the log to be used, or <code>null</code>.
	 * @param transactionId
	 *           the transaction id for the log.
	 * @return <code>false</code> if external URLs are not permitted, the host is unknown or its
	 *         address is black listed.
	 */
	public static boolean isUrlPermitted(URL url, Log log, TransactionId transactionId) {
		if (!permitExternalURLs_) {
			return false;
		}
		String ipAddress;
		try {
			ipAddress = InetAddress.getByName(url.getHost()).getHostAddress();
		} catch (Exception e) {
			if (log != null) {
				log.warn(transactionId, "Cannot resolve host of url \"" + url + "\".", e);
			}
			return false;
		}
		int port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
		for (Iterator it = blackList_.iterator(); it.hasNext();) {
			if (((UrlListEntry) it.next()).matches(ipAddress, port)) {
				if (log != null && log.isDebugEnabled()) {
					log.debug(transactionId, "Address " + ipAddress + ":" + port + " of url \"" + url + "\" is black listed.", null);
				}
				return false;
			}
		}
		return true;
	}
}
