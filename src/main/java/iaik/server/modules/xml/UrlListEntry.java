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

	/**
	 * checks whether the given address matches this entry.
	 * 
	 * @param ipAddress
	 *           the IP address of the contacted host.
	 * @param port
	 *           the contacted port.
	 * @return <code>true</code> if the IP address is this entry's and the port is this entry's
	 *         port or this entry names every port.
	 */
	public boolean matches(String ipAddress, int port) {
		return ipAddress_.equals(ipAddress) && (port_ == -1 || port_ == port);
	}
}
