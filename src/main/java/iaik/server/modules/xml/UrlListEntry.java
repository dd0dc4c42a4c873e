package iaik.server.modules.xml;

/**
 * An address (IP address + port) to check URLs against.
 */
public class UrlListEntry {

	/** the IP address. */
	protected String ipAddress_;
	/** the port, or -1 for every port. */
	protected int port_;

	/**
	 * @param ipAddress
	 *           the IP address to check.
	 * @param port
	 *           the port to check, -1 for every port.
	 */
	public UrlListEntry(String ipAddress, int port) {
		ipAddress_ = ipAddress;
		port_ = port;
	}
}
